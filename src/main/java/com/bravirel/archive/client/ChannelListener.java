package com.bravirel.archive.client;

/**
 * Told of the invitations of an account: one that a peer offers, and one of
 * ours that its peer accepted.
 */
public interface ChannelListener {
    void channelOpened(Channel channel);

    void channelReady(Channel channel);
}
