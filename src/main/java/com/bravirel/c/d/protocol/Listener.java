package com.bravirel.c.d.protocol;

/**
 * Told of each reply that a {@link Connection} reads.
 */
public interface Listener {

    void replyReceived(Reply reply);
}
