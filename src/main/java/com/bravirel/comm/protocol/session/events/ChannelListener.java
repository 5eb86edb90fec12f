package com.bravirel.comm.protocol.session.events;

import com.bravirel.session.Channel;

/**
 * Told of each channel that a peer opens on a session.
 */
public interface ChannelListener {

    void channelOpened(Channel channel);
}
