package com.bravirel.protocol.connection.socket.event;

import com.bravirel.protocol.connection.socket.Connection;

import java.io.IOException;

/**
 * Told of a direct connection: started, finished, or failed to open. Each
 * method does nothing; a subclass overrides what it needs.
 */
public class ConnectionAdapter {

    public void onStarted(Connection connection) {
    }

    public void onFinished(Connection connection) {
    }

    public void onFailed(Connection connection, IOException e) {
    }
}
