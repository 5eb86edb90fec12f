package com.bravirel.jbuddy.conference.invite;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.Entry;
import com.bravirel.archive.client.Channel;
import com.bravirel.jbuddy.Buddy;
import java.io.IOException;

/**
 * Reads the target of a room that an incoming invitation carries, makes the
 * room to be accepted and offers it to the service's listeners.
 */
class ReaderThread extends Thread {
    private final ConferenceService service;
    private final Channel channel;
    private final ByteReader stream;

    ReaderThread(ConferenceService service, Channel channel, ByteReader stream) {
        this.service = service;
        this.channel = channel;
        this.stream = stream;
        setDaemon(true);
    }

    public void run() {
        try {
            String target = new Entry(stream).toText();
            // the rooms of this client are on exchange 4, as ConferenceChat.joinRoom makes them
            ConferenceChat chat = new ConferenceChat(service, service.host.getSession().createConnection(4, target), channel);
            ConferenceService.invited(service, chat, new Buddy(ConferenceService.clientOf(service), channel.getPeerName()),
                    channel.getMessage());
        } catch (IOException e) {
            channel.close();
        }
    }
}
