/*
 * An immutable host and port pair, equal by value, so it can serve as a map or set key.
 */
package com.bravirel.jbuddy.transport;

/** The host and port a peer can be dialled at. */
public class PeerAddress {
    private final String host;
    private final int port;

    public PeerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean equals(Object o) {
        return o instanceof PeerAddress && host.equals(((PeerAddress) o).host) && port == ((PeerAddress) o).port;
    }

    public int hashCode() {
        // Equal addresses give equal sums; host must not be null, as equals and hashCode both
        // dereference it.
        return host.hashCode() + port;
    }

    public String toString() {
        return host + ":" + port;
    }
}
