package com.bravirel.archive;

/**
 * Keeps a {@link SessionHandler2}'s codec the one its pipeline uses.
 */
public class Listener {
    private final SessionHandler2 handler;

    Listener(SessionHandler2 handler) {
        this.handler = handler;
    }

    void codecChanged(Codec codec) {
        SessionHandler2.setCodec(handler, codec);
    }
}
