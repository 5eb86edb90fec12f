/*
 * Checks that offering a direct chat connection through a ConnectionManager fails with
 * NoClassDefFoundError before anything reaches the context. A stub Context records each send as
 * the type, a space and the message, and supplies a DefaultConfig as connection settings. Offering
 * gives offer() a fixed protocol, type and server role, so no real peer is needed.
 */
package com.bravirel.jbuddy.transport;

import com.bravirel.io.Config;
import com.bravirel.io.Protocol;
import com.bravirel.jbuddy.core.Context;
import com.bravirel.transport.DefaultConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class TransportTest {

    /** A direct connection that offers itself. */
    static class Offering extends PeerConnection {
        Offering(ConnectionManager manager) {
            super(manager, "Alice");
        }

        public Protocol getProtocol() {
            return new Protocol("text");
        }

        public String getType() {
            return "chat";
        }

        public boolean isServer() {
            return true;
        }
    }

    @Test
    public void s3PeerConnectionStopsAtTheHiddenLoggerClass() throws Exception {
        final List<String> sent = new ArrayList<String>();
        ConnectionManager manager = new ConnectionManager(new Context() {
            public void send(PeerConnection connection, String type, ConnectionMessage message) {
                sent.add(type + " " + message);
            }

            public Config getConnectionSettings() {
                return new DefaultConfig();
            }
        });
        // Two attempts show that the same error comes back on a repeated call, not only on the
        // first.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                new Offering(manager).offer("hello");
                fail("the logger class of PeerConnection is hidden (PeerConnection.java:62)");
            } catch (NoClassDefFoundError expected) {
            }
        }
        // An empty list shows the failure comes before any message is passed to send.
        assertTrue(sent.isEmpty());
    }
}
