/*
 * Checks two failure paths: building a Session on the connection of an MsnClient that is connected
 * to an in-process ImServer must throw NoClassDefFoundError, and Client.create with a null Session
 * must throw a LinkageError; a normal return fails either test.
 */
package com.bravirel.session;

import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.msn.ImServer;
import com.bravirel.jbuddy.msn.MsnClient;

import org.junit.Test;

import static org.junit.Assert.fail;

public class SessionTest {

    @Test
    public void p1SessionStopsAtHiddenListenerName() throws Exception {
        ImServer server = new ImServer();
        MsnClient client = new MsnClient(new IGateway() {
            public void handleEvent(IClient client, String event, Object data) {
            }

            public void handleException(Exception error) {
            }
        }, "alice", "secret");
        client.connect(server.getHost(), server.getPort());
        try {
            new Session(client.getConnection(), client.getName(), "bob");
            fail("the channel listener's class name is hidden");
        } catch (NoClassDefFoundError e) {
            // Session.java:62, Class.forName of strings[8]
        } finally {
            // Runs in finally, so the server is closed whether the constructor throws as expected,
            // returns and fail throws, or throws anything else.
            server.close();
        }
    }

    @Test
    public void p2ClientStopsAtHiddenIdentifier() {
        try {
            // The cast gives null the static type Session, which fixes which create method is
            // called; the catch also accepts subclasses such as NoClassDefFoundError.
            Client.create((Session) null);
            fail("the client's application identifier is hidden");
        } catch (LinkageError e) {
            // Client.java:260, no identifier in strings[3]; then Client.java:19, the listener's class name
        }
    }
}
