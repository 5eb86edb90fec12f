/*
 * Callbacks for what happens to a direct connection, each given a ConnectionEvent whose message or
 * exception may be null.
 */
package com.bravirel.jbuddy.core.transport.event;

/** Hears what happens to a direct connection. */
public interface ConnectionListener {

    void onConnected(ConnectionEvent event);

    void onMessage(ConnectionEvent event);

    void onDisconnected(ConnectionEvent event);

    void onError(ConnectionEvent event);

    void onInfo(ConnectionEvent event);

    void onWarning(ConnectionEvent event);
}
