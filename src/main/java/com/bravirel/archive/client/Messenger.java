package com.bravirel.archive.client;

import com.bravirel.archive.Entry;
import com.bravirel.archive.TrackInfo;
import java.io.IOException;

/**
 * Sends the messages of a chat room, and hands those that arrive to its
 * handler.
 */
public class Messenger {
    private final Connection room;
    private MessageHandler handler;

    Messenger(Connection room) {
        this.room = room;
    }

    public synchronized void setHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public void send(String text) throws IOException {
        room.send(text);
    }

    void received(TrackInfo sender, Entry text) {
        MessageHandler target;
        synchronized (this) {
            target = handler;
        }
        if (target != null) target.messageReceived(room, sender, text);
    }
}
