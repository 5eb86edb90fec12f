/*
 * Opens a socket to a host and port. It connects directly when no Config is given, and otherwise
 * through a proxy connector built from the Config. The connectors read the secure flag and the
 * last socket through the static helpers.
 */
package com.bravirel.net2;

import com.bravirel.io.Config;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Connects to a host, directly or through the socket factory of a
 * {@link Config}, optionally securing the socket.
 */
public class ConnectionConfig {
    private final String host;
    private final int port;
    private final Config config;
    /**
     * Must be set before connect to have any effect on the connection.
     */
    private boolean secure;
    private Socket socket;

    public ConnectionConfig(String host, int port, Config config) {
        this.host = host;
        this.port = port;
        this.config = config;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * With a Config, the host name is resolved to an address first, so an unknown host throws
     * before any connection is tried. The socket that is opened is kept for getSocket.
     */
    public Socket connect() throws IOException {
        SocketConnector connector;
        if (config == null) {
            connector = new SocketConnector2(this, null, host, port, null, 0);
        } else {
            connector = new ProxySocketConnector(this, config, InetAddress.getByName(host), port);
        }
        socket = connector.connect();
        return socket;
    }

    static boolean isWrapped(ConnectionConfig config) {
        return config.secure;
    }

    static Socket getSocket(ConnectionConfig config) {
        return config.socket;
    }
}
