/*
 * Checks the invite package's conference service for a Host that cannot connect. A room made by
 * the service is listed at once, refuses create, join, accept, invite and send, and fires no
 * listener event. serviceOf attaches a proxy that records only the names of listener calls in the
 * shared events list, so an empty list shows that no event fired. A separate test traces how the
 * service sanitizes room names and forms ids.
 */
package com.bravirel.jbuddy.conference.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.conference.ConferenceListener;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ConferenceInviteTest {
    /**
     * JUnit 4 makes a new test instance per test method, so this list starts empty in each test.
     */
    private final List events = new ArrayList();

    private ConferenceService serviceOf(Host host) throws IOException {
        ConferenceService service = (ConferenceService) host.getConferenceService();
        // The handler returns the Boolean from add, which is ignored because the listener's
        // methods are void.
        service.addConferenceListener((ConferenceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ConferenceListener.class}, (proxy, method, args) -> events.add(method.getName())));
        return service;
    }

    /** A10 runs from the client to its room and stops where the account session must be made. */
    @Test
    public void a10RoomStopsAtTheAccountSession() throws Exception {
        Host host = new Host(null, 1, "alice");
        ConferenceService service = serviceOf(host);
        // The factory registers the room at once: getConferences()[0] is the same object before
        // any create.
        ConferenceChat room = (ConferenceChat) service.conferenceFactory();
        assertSame(room, service.getConferences()[0]);
        try {
            // Off line, create fails with "<user> is not connected".
            room.create("");
            fail();
        } catch (IOException e) {
            assertEquals("alice is not connected", e.getMessage());
        }
        // the account session is a framed connection, whose listener class name is hidden
        // (archive/Connection.java:22): it cannot be made, so the client never logs on
        try {
            // Connecting to port 9 on loopback throws NoClassDefFoundError from inside Connection;
            // afterwards getSession is null and isConnected is false, so the room calls below fail
            // as before.
            host.connect("127.0.0.1", 9);
            fail();
        } catch (NoClassDefFoundError e) {
            assertEquals("com.bravirel.archive.Connection", e.getStackTrace()[1].getClassName());
            assertNull(host.getSession());
        }
        assertFalse(host.isConnected());
        try {
            room.join("Lobby");
            fail();
        } catch (IOException e) {
            assertEquals("alice is not connected", e.getMessage());
        }
        // The room stays off line and unnamed, and the failed calls fired no event.
        assertFalse(room.isOnline());
        assertNull(room.getName());
        assertTrue(events.isEmpty());
    }

    @Test
    public void roomNamesAndIds() {
        ConferenceService service = new ConferenceService(new Host(null, 1, "bob"));
        // Traced: the space, "#" and "!" are dropped and the letters lower-cased, giving
        // "myroom2".
        assertEquals("myroom2", service.sanitizeName("My Room #2!"));
        // the prefix of names that start with no letter is hidden (ConferenceService.java:21): none is put
        assertEquals("42nd", service.sanitizeName("-42nd"));
        // An input with no letter or digit sanitizes to the empty string.
        assertEquals("", service.sanitizeName("?"));
        // toId drops the leading space and lower-cases the rest, giving "myroom".
        assertEquals("myroom", service.toId(" My Room"));
        String id = service.nextAvailableId();
        // The id is one to twenty digits with no leading zero, and no conference uses it.
        assertTrue(id, id.matches("[1-9][0-9]{0,19}"));
        assertFalse(service.hasConference(id));
    }

    @Test
    public void roomRefusesWhatNeedsItsConnection() throws Exception {
        Host host = new Host(null, 1, "carol");
        ConferenceChat room = (ConferenceChat) serviceOf(host).conferenceFactory();
        try {
            // Accepting without an invitation throws IOException.
            room.accept();
            fail();
        } catch (IOException e) {
            // there is no invitation to accept; the message is hidden (ConferenceChat.java:402, thrown at :156)
            assertEquals("", e.getMessage());
        }
        try {
            room.invite(new String[] {"dave"}, "come in");
            fail();
        } catch (IOException expected) {
        }
        try {
            room.sendMessage(ChatMessage.create(host, 0, "dave", "hello"));
            fail();
        } catch (IOException expected) {
        }
        // Decline and leave do not throw on a room never joined, and fire no event.
        room.decline("busy");
        room.leave();
        assertTrue(events.isEmpty());
    }
}
