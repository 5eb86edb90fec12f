/*
 * Adapts the archive client's channel callbacks to a ConferenceChat: a ready channel is passed
 * with the chat to ConferenceChat.handleChannelReady, and an opened channel is ignored.
 */
package com.bravirel.jbuddy.conference.invite;

import com.bravirel.archive.client.Channel;

/**
 * Tells a conference that a peer accepted its invitation.
 */
class ChannelListener implements com.bravirel.archive.client.ChannelListener {
    private final ConferenceChat chat;

    ChannelListener(ConferenceChat chat) {
        this.chat = chat;
    }

    public void channelOpened(Channel channel) {
    }

    public void channelReady(Channel channel) {
        ConferenceChat.handleChannelReady(chat, channel);
    }
}
