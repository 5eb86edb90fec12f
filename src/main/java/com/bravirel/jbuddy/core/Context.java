package com.bravirel.jbuddy.core;

import com.bravirel.io.Config;
import com.bravirel.jbuddy.transport.ConnectionMessage;
import com.bravirel.jbuddy.transport.PeerConnection;

/**
 * The signalling a client offers its direct connections: it carries their
 * offers, cancels and goodbyes to the peer through the client's server, and
 * makes the sockets they dial with. The client hands it in.
 */
public interface Context {

    /** Sends a signalling message of the type for the connection to its peer. */
    void send(PeerConnection connection, String type, ConnectionMessage message) throws java.io.IOException;

    /** @return the socket factory that connections dial with */
    Config getConnectionSettings();
}
