package com.bravirel.archive;

/**
 * Takes the services of an endpoint that were asked for by type.
 */
public interface ChannelListener {
    void handleChannels(Channel[] channels);
}
