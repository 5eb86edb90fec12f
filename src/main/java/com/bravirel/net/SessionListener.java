package com.bravirel.net;

import com.bravirel.core.net.source.Source;

/**
 * Keeps a {@link ConnectionSession} on the source its events announce.
 */
public class SessionListener {
    private final ConnectionSession session;

    SessionListener(ConnectionSession session) {
        this.session = session;
    }

    void sourceChanged(Source source) {
        ConnectionSession.updateSource(session, source);
    }
}
