package com.bravirel.session;

import org.junit.Test;

import static org.junit.Assert.fail;

public class SessionTest {

    @Test
    public void p1SessionStopsAtHiddenListenerName() {
        try {
            new Session(null, "alice", "bob");
            fail("the channel listener's class name is hidden");
        } catch (NoClassDefFoundError e) {
            // Session.java:62, Class.forName of strings[8]
        }
    }

    @Test
    public void p2ClientStopsAtHiddenIdentifier() {
        try {
            Client.create((Session) null);
            fail("the client's application identifier is hidden");
        } catch (LinkageError e) {
            // Client.java:260, no identifier in strings[3]; then Client.java:19, the listener's class name
        }
    }
}
