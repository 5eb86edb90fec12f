package com.bravirel.archive.event;

/**
 * Listens to a connection's state changes and errors.
 */
public interface EventDispatcher {
    void onError(ConnectionEvent event);

    void onStateChanged(ConnectionEvent event);
}
