/*
 * Forwards each message that a room's connection receives, with its sender and text, to
 * ConferenceChat.deliverMessage for the conference this handler was made with.
 */
package com.bravirel.jbuddy.conference.invite;

import com.bravirel.archive.Entry;
import com.bravirel.archive.TrackInfo;
import com.bravirel.archive.client.Connection;

/**
 * Hands the messages of a room's connection to its conference.
 */
class MessageHandler implements com.bravirel.archive.client.MessageHandler {
    /**
     * One handler serves the one conference it was constructed for.
     */
    private final ConferenceChat chat;

    MessageHandler(ConferenceChat chat) {
        this.chat = chat;
    }

    public void messageReceived(Connection room, TrackInfo sender, Entry text) {
        ConferenceChat.deliverMessage(chat, sender, text);
    }
}
