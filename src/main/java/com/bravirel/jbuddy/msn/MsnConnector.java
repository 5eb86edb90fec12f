package com.bravirel.jbuddy.msn;

import com.bravirel.protocol.connection.socket.Connection;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Makes the direct connection of a file invitation, and tells the
 * invitation's listener how it goes.
 */
class MsnConnector {

    /** the connection started and its end is not known yet */
    boolean pending;
    /** the connection started */
    boolean ready;
    private final Settings invitation;
    private Connection connection;

    MsnConnector(Settings invitation) {
        this.invitation = invitation;
    }

    /**
     * Waits for the peer on the first free port of the range; a range of 0
     * takes any free port.
     *
     * @return the port
     */
    int listen(int low, int high) throws IOException {
        ServerSocket server = null;
        for (int port = low; server == null; port++) {
            try {
                server = new ServerSocket(port);
            } catch (IOException e) {
                if (port >= high) {
                    throw e;
                }
            }
        }
        start(new Connection(server));
        return server.getLocalPort();
    }

    void connect(String host, int port) {
        start(new Connection(host, port));
    }

    private void start(Connection connection) {
        this.connection = connection;
        connection.setListener(new MsnConnectionListener(this));
        connection.start();
    }

    Connection getConnection() {
        return connection;
    }

    void close() {
        if (connection != null) {
            connection.finish(false);
        }
    }

    static void notifyAccepted(MsnConnector connector) {
        connector.invitation.transferListener.onAccepted(connector.invitation.event(null));
    }

    static void notifyConnected(MsnConnector connector) {
        connector.invitation.connected();
    }

    static void notifyError(MsnConnector connector, Exception e) {
        connector.invitation.transferListener.onConnectFailed(connector.invitation.event(e));
    }

    static void notifyFailed(MsnConnector connector, IOException e) {
        notifyError(connector, e);
    }
}
