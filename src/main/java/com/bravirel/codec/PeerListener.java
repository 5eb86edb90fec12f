package com.bravirel.codec;

/**
 * Told of each other running copy that {@link DiscoveryThread} finds.
 */
public interface PeerListener {
    void peerFound(String host);
}
