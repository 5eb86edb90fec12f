package com.bravirel.archive.request;

/**
 * Where to connect, and the cookie to log in with.
 */
public class ConnectRequest {
    private final String host;
    private final int port;
    private final byte[] cookie;

    public ConnectRequest(String host, int port, byte[] cookie) {
        this.host = host;
        this.port = port;
        this.cookie = cookie;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public byte[] getCookie() {
        return cookie;
    }
}
