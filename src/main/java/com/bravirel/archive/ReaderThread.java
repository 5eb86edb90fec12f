/*
 * Reads one Message at a time from either a Connection or a BaseConnection, whichever constructor
 * was used, and hands each to that owner's static dispatch method. An IOException ends the loop;
 * if running is still true, the error is first reported to the owner, which is then closed or
 * disconnected.
 */
package com.bravirel.archive;

import com.bravirel.net.BaseConnection;
import java.io.IOException;

/**
 * Reads the frames of a connection and hands each to it, until the
 * connection is closed or fails.
 */
public class ReaderThread extends Thread {
    public boolean running = true;
    private final Connection connection;
    private final BaseConnection base;

    ReaderThread(Connection connection) {
        this.connection = connection;
        this.base = null;
    }

    public ReaderThread(BaseConnection base) {
        this.connection = null;
        this.base = base;
    }

    public void run() {
        while (running) {
            try {
                if (connection != null) {
                    Connection.dispatchMessage(connection, new Message(Connection.getReader(connection)));
                } else {
                    BaseConnection.dispatchFrame(base, new Message(BaseConnection.getInputReader(base)));
                }
            } catch (IOException e) {
                // When running was already cleared, the exception is taken as a requested stop: it
                // is not reported and nothing is closed.
                if (running) {
                    if (connection != null) {
                        connection.onIoError(e);
                        connection.close();
                    } else {
                        base.onIoError(e);
                        base.disconnect();
                    }
                }
                running = false;
            }
        }
    }
}
