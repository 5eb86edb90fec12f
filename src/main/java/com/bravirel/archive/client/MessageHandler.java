package com.bravirel.archive.client;

import com.bravirel.archive.Entry;
import com.bravirel.archive.TrackInfo;

/**
 * Takes the messages that arrive in a chat room, each with its sender.
 */
public interface MessageHandler {
    void messageReceived(Connection room, TrackInfo sender, Entry text);
}
