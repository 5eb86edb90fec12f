package com.bravirel.c.d.protocol;

import java.io.IOException;

/**
 * Reads a connection's replies and hands them to its listeners until the
 * connection ends.
 */
class ReaderThread extends Thread {

    private final Connection connection;

    ReaderThread(Connection connection) {
        this.connection = connection;
        setDaemon(true);
    }

    public void run() {
        try {
            connection.onOpen();
            while (connection.isConnected()) {
                connection.dispatcher.replyReceived(connection.readRecord());
            }
        } catch (IOException e) {
            // the connection ended
        }
        connection.disconnect();
    }
}
