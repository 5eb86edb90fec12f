package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;

/**
 * Implementation of the <code>ConnectionListener2</code> interface that does
 * nothing.
 */
public class NoOpListener implements ConnectionListener2 {
    public NoOpListener() {
    }

    public void onConnected(final ObjectWrapper o) {
    }

    public void onDisconnected(final ObjectWrapper o) {
    }

    public void onMessage(final ObjectWrapper m) {
    }
}
