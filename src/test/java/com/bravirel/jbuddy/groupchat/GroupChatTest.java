/*
 * Runs two live XMPP sessions against a server to check multi-user rooms. Each User connects a
 * ChatUtil client and sends both its gateway callbacks and every ConferenceListener call into one
 * blocking queue of Object arrays. next(name) drains that queue in order until the named event
 * appears. The tests create a room as alice, invite bob, wait for his invitation and join events,
 * exchange a message and typing notices, then leave. The alice and bob fields let the @After
 * method disconnect whichever users were created, even when a test stops midway.
 */
package com.bravirel.jbuddy.groupchat;

import static org.junit.Assert.*;

import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.conference.ConferenceListener;
import com.bravirel.jbuddy.conference.IConference;
import com.bravirel.jbuddy.message.MessageEventNotifier;
import com.bravirel.jbuddy.richcontent.RichContent;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

/**
 * Multi-user chat on the XMPP server that .ci/run starts; the setting
 * com.bravirel.xmpp.server (host:port) points elsewhere.
 */
public class GroupChatTest {
    static final String SERVER = System.getProperty("com.bravirel.xmpp.server", "127.0.0.1:15222");
    /**
     * User addresses (name@localhost) are built from this, and so is the expected conference
     * domain conference.localhost.
     */
    static final String DOMAIN = "localhost";

    /** What a user's gateway and room listeners were told, in order. */
    public static class User implements IGateway {
        /**
         * Gateway and listener callbacks add to this from client threads while next() polls it on
         * the test thread. Element 0 of every entry is the event name.
         */
        final BlockingQueue events = new LinkedBlockingQueue();
        public final ChatUtil client;

        public User(String name) throws IOException {
            // The field initialiser for events runs before this constructor body, so any event the
            // client raises during connect already has a queue to land in.
            client = new ChatUtil(this, name + "@" + DOMAIN, "secret");
            int colon = SERVER.lastIndexOf(':');
            client.connect(SERVER.substring(0, colon), Integer.parseInt(SERVER.substring(colon + 1)));
            // The dynamic proxy turns each listener call into the method name plus up to three
            // arguments, with missing ones as null. For invited(conference, inviter, message) the
            // text is at index 3; for buddyJoined(conference, buddy) the buddy is at index 2.
            rooms().addConferenceListener((ConferenceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { ConferenceListener.class }, (proxy, method, args) -> events.add(
                            new Object[] { method.getName(), args[0], args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null })));
        }

        Account rooms() {
            return (Account) client.getConferenceService();
        }

        /**
         * Gateway events are two-element arrays (name, data), so a MESSAGE's IMessage sits at
         * index 1, unlike room events.
         */
        public void handleEvent(IClient source, String event, Object data) {
            events.add(new Object[] { event, data });
        }

        /**
         * Exceptions are queued under the name "exception" rather than thrown, so next() skips
         * them unless a test asks for that name.
         */
        public void handleException(Exception e) {
            events.add(new Object[] { "exception", e });
        }

        /** @return the next event of the name, skipping the others */
        public Object[] next(String name) throws InterruptedException {
            // Each poll waits up to 10 seconds, and events with other names are thrown away as
            // they pass. Asking for a later event first therefore loses the earlier ones.
            for (Object[] e; (e = (Object[]) events.poll(10, TimeUnit.SECONDS)) != null;) {
                if (e[0].equals(name))
                    return e;
            }
            throw new AssertionError("no " + name);
        }
    }

    /**
     * Set by the tests so that signOut can disconnect whichever users exist; a null user is
     * skipped.
     */
    User alice, bob;

    @After
    public void signOut() {
        signOut(alice);
        signOut(bob);
    }

    /**
     * Public and static so that other tests that build User objects can sign them out the same
     * way.
     */
    public static void signOut(User user) {
        if (user != null)
            user.client.disconnectSession(false);
    }

    @Test
    public void h5RoomCreatedJoinedAndMessaged() throws Exception {
        alice = new User("alice");
        bob = new User("bob");
        // conferenceFactory hands out a room object, which is cast to GroupChat for create, accept
        // and leave.
        GroupChat room = (GroupChat) alice.rooms().conferenceFactory();
        // The millisecond timestamp gives each run a fresh room name on the same server.
        String name = "h5" + System.currentTimeMillis();
        // the '@' before the conference domain is hidden (GroupChat.java:570): a bare name makes no room address
        try {
            room.create(name);
            fail("a room without '@' in its address");
        } catch (IOException expected) {
        }
        // The failed create leaves the room off line.
        assertFalse(room.isOnline());
        String address = name + "@" + alice.rooms().getConferenceDomain();
        assertEquals(name + "@conference." + DOMAIN, address);
        room = (GroupChat) alice.rooms().conferenceFactory();
        // the names of the configuration fields are hidden (GroupChat.java:46-53): the server makes the room,
        // then Smack refuses to look up a field without a name; subject and joined event are not reached
        try {
            room.create(address);
            fail("configuration fields without names");
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(room.isOnline());
        assertEquals(address, room.getName());
        assertTrue(alice.rooms().hasConference(address));

        // The invitation reaches bob's listener carrying the conference object at index 1 and the
        // text at index 3.
        room.invite(new String[] { "bob@" + DOMAIN }, "join us");
        Object[] invited = bob.next("invited");
        assertEquals("join us", invited[3]);
        // bob accepts this exact object, and his joined event must carry the same instance.
        IConference bobRoom = (IConference) invited[1];
        ((GroupChat) bobRoom).accept();
        assertTrue(bobRoom.isOnline());
        assertEquals(address, bobRoom.getName());
        assertSame(bobRoom, bob.next("joined")[1]);
        // alice sees her own entry before bob's. The names are checked with startsWith, so any
        // suffix after the address is allowed.
        assertTrue(((IBuddy) alice.next("buddyJoined")[2]).getName().startsWith("alice@" + DOMAIN));
        assertTrue(((IBuddy) alice.next("buddyJoined")[2]).getName().startsWith("bob@" + DOMAIN));

        // The content is bold, but only the plain text is expected to arrive.
        room.sendMessage(ChatMessage.create(alice.client, 0, address, new RichContent().setBold(true).append("hello room")));
        IMessage got = (IMessage) bob.next("messageReceived")[2];
        assertEquals(0, got.getType());
        assertEquals("hello room", got.getMessage());
        // the XHTML body tags are hidden (GroupChat.java:529-530): the bold style does not arrive
        assertEquals(new RichContent().append("hello room").toXml(), got.getRichContent().toXml());

        // typing events to an occupant of the room
        new MessageEventNotifier(alice.client);
        // alice's notifier is kept in no variable, so it acts only through what its constructor
        // sets up on her client.
        MessageEventNotifier typing = new MessageEventNotifier(bob.client);
        typing.sendComposing(address + "/alice");
        // Composing arrives on the gateway as a message of type 10 and cancelled as type 11, which
        // puts the IMessage at index 1.
        assertEquals(10, ((IMessage) alice.next(ChatUtil.MESSAGE)[1]).getType());
        typing.sendCancelled(address + "/alice");
        assertEquals(11, ((IMessage) alice.next(ChatUtil.MESSAGE)[1]).getType());

        ((GroupChat) bobRoom).leave();
        // Leaving takes bob off line at once, and alice then gets buddyLeft for him.
        assertFalse(bobRoom.isOnline());
        assertTrue(((IBuddy) alice.next("buddyLeft")[2]).getName().startsWith("bob@" + DOMAIN));
        room.leave();
        // closed carries an empty reason at index 2, and the room is then removed from alice's
        // account.
        assertEquals("", alice.next("closed")[2]);
        assertFalse(alice.rooms().hasConference(address));
    }

    @Test
    public void declinedInvitationComesBackAsNotice() throws Exception {
        alice = new User("alice");
        bob = new User("bob");
        // create is expected to throw IllegalArgumentException once the room already exists, so
        // the exception is swallowed and the test goes on with the room on line.
        GroupChat room = (GroupChat) alice.rooms().conferenceFactory();
        try {
            room.create("decline" + System.currentTimeMillis() + "@" + alice.rooms().getConferenceDomain());
        } catch (IllegalArgumentException hiddenFieldNames) {
        }
        room.invite(new String[] { "bob@" + DOMAIN }, "join us");
        GroupChat offered = (GroupChat) bob.next("invited")[1];
        // The decline comes back to alice as a room message whose text is the reason.
        offered.decline("busy");
        assertEquals("busy", ((IMessage) alice.next("messageReceived")[2]).getMessage());
        try {
            // accept() on the room alice created herself, which no invitation offered, must fail
            // with IOException.
            room.accept();
            fail("a room that no invitation offered");
        } catch (IOException expected) {
        }
    }
}
