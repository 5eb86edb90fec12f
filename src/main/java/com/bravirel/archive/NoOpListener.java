/*
 * Gives a ConnectionStatusListener whose connect, disconnect and message callbacks are all empty,
 * for callers that need a listener but ignore its events.
 */
package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;

/**
 * Implementation of the <code>ConnectionStatusListener</code> interface that does
 * nothing.
 */
public class NoOpListener implements ConnectionStatusListener {
    public NoOpListener() {
    }

    public void onConnected(final ObjectWrapper o) {
    }

    public void onDisconnected(final ObjectWrapper o) {
    }

    public void onMessage(final ObjectWrapper m) {
    }
}
