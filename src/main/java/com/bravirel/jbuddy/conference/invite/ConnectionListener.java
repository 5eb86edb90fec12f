/*
 * Adapts the archive client's connection callbacks to one ConferenceChat, passing each event with
 * the chat to a static handler of ConferenceChat: a joining participant goes to handleInvite, a
 * leaving one to handleParticipantLeft, a failure to handleError and the end of the connection to
 * handleClosed. The room argument of each callback is not used.
 */
package com.bravirel.jbuddy.conference.invite;

import com.bravirel.archive.TrackInfo;
import com.bravirel.archive.client.Connection;
import java.io.IOException;

/**
 * Tells a conference who comes and goes in its room, and when the room ends.
 */
class ConnectionListener implements com.bravirel.archive.client.ConnectionListener {
    private final ConferenceChat chat;

    ConnectionListener(ConferenceChat chat) {
        this.chat = chat;
    }

    public void participantJoined(Connection room, TrackInfo user) {
        ConferenceChat.handleInvite(chat, user);
    }

    public void participantLeft(Connection room, TrackInfo user) {
        ConferenceChat.handleParticipantLeft(chat, user);
    }

    public void failed(Connection room, IOException error) {
        ConferenceChat.handleError(chat, error);
    }

    public void closed(Connection room) {
        ConferenceChat.handleClosed(chat);
    }
}
