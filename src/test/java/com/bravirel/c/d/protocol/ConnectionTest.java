/*
 * Checks that constructing a Connection ends in NoClassDefFoundError, and how Reply turns its
 * positional string values into numbers, with defaults where a value is missing or unparsable.
 */
package com.bravirel.c.d.protocol;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ConnectionTest {

    @Test
    public void p3ConnectionStopsAtHiddenListenerName() {
        try {
            new Connection("localhost", 1000);
            fail("the listener's class name is hidden");
        } catch (NoClassDefFoundError e) {
            // Connection.java:39, Class.forName of strings[2]
        }
    }

    @Test
    public void replyValuesByPosition() {
        // Position 1 holds "x", which intAt reads as 0. Position 3 lies past the three values, so
        // valueAt gives "" there instead of throwing.
        Reply reply = new Reply("MSG", new String[] {"7", "x", "12345678901"});
        assertEquals("MSG", reply.getName());
        assertEquals(7, reply.intAt(0));
        assertEquals(0, reply.intAt(1));
        assertEquals(12345678901L, reply.longAt(2));
        assertEquals("", reply.valueAt(3));
        try {
            reply.valueAt(-1);
            fail("no negative position");
        } catch (IllegalArgumentException e) {
            // its message is hidden
        }
    }
}
