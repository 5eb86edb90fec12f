/*
 * Starts a ChatServer and connects two ChatClient users to it on the loopback address. It then
 * drives one chat room through create, invite, accept, messages both ways and leave, checking the
 * conference events each user's listener records. The helper rooms attaches a proxy listener that
 * puts each listener call except "changed" into a blocking queue, and next takes events from that
 * queue in arrival order, so the assertions must follow the order events arrive. The server field
 * is shared with the @After method, which closes the server whenever a test started one. A second
 * test checks that a client that never connected refuses to create a room or send, and how a room
 * name is sanitized.
 */
package com.bravirel.jbuddy.chat;

import static org.junit.Assert.*;

import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.IMessageFactory;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.jbuddy.conference.ConferenceBase;
import com.bravirel.jbuddy.conference.ConferenceListener;
import com.bravirel.jbuddy.richcontent.RichContent;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

public class ChatRoomTest {
    /**
     * Set only by tests that start a server; it stays null in the off-line test, so stopServer
     * skips closing.
     */
    private ChatServer server;

    @After
    public void stopServer() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    /** @return the rooms of a client, whose events but "changed" go to the queue as {name, conference, args...} */
    private static ConferenceBase rooms(ChatClient client, BlockingQueue<Object[]> events) throws IOException {
        ConferenceBase rooms = (ConferenceBase) client.getConferenceService();
        // The proxy stands for every ConferenceListener method at once, and each call becomes
        // {method name, args...}; for example buddyJoined(room, buddy) arrives as {"buddyJoined",
        // room, buddy}, which is why callers read the buddy at index 2.
        rooms.addConferenceListener((ConferenceListener) Proxy.newProxyInstance(ConferenceListener.class.getClassLoader(),
                new Class[] {ConferenceListener.class}, (proxy, method, args) -> {
                    // Change notices are dropped so that their number, which no test asserts,
                    // cannot shift the strictly ordered checks made through next.
                    if (!method.getName().equals("changed")) {
                        Object[] event = new Object[args.length + 1];
                        event[0] = method.getName();
                        System.arraycopy(args, 0, event, 1, args.length);
                        events.add(event);
                    }
                    // Returning null fits because the listener's methods return void.
                    return null;
                }));
        return rooms;
    }

    /**
     * Waits up to ten seconds for the next event and fails if none comes or if it has another
     * name; events are consumed in order, so one unexpected event makes every later call fail.
     */
    private static Object[] next(BlockingQueue<Object[]> events, String name) throws InterruptedException {
        Object[] event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no " + name, event);
        assertEquals(name, event[0]);
        return event;
    }

    @Test
    public void h1TwoUsersInAChatRoom() throws Exception {
        server = new ChatServer();
        // Each user gets a queue of its own, so each user's events can be checked in order
        // independently of the other's.
        BlockingQueue<Object[]> aliceEvents = new LinkedBlockingQueue<>(), bobEvents = new LinkedBlockingQueue<>();
        ChatClient alice = new ChatClient(null, "alice", "secret"), bob = new ChatClient(null, "bob", "secret");
        alice.connect("127.0.0.1", server.getPort());
        bob.connect("127.0.0.1", server.getPort());
        ConferenceBase aliceRooms = rooms(alice, aliceEvents);
        rooms(bob, bobEvents);

        // conferenceFactory gives a room not yet created; create is called with an empty name, and
        // the server still gives the room a name of digits, as the assertion below shows.
        AbstractConference room = (AbstractConference) aliceRooms.conferenceFactory();
        room.create("");
        // Alice's own joined comes first, then a buddyJoined for herself; index 1 holds the
        // conference argument.
        assertSame(room, next(aliceEvents, "joined")[1]);
        assertEquals("alice", ((IBuddy) next(aliceEvents, "buddyJoined")[2]).getName());
        // the id prefix is hidden: a new room's name is digits alone
        assertTrue(room.getName(), room.getName().matches("[0-9]+"));

        // The invitee is written "Bob", yet the client signed in as "bob" receives the invitation.
        room.invite(new String[] {"Bob"}, "come in");
        Object[] invited = next(bobEvents, "invited");
        AbstractConference bobRoom = (AbstractConference) invited[1];
        assertEquals("alice", ((IBuddy) invited[2]).getName());
        // HtmlTextParser's hidden whitespace escapes drop the spaces of incoming text
        assertEquals("comein", invited[3]);
        // After accepting, Bob gets joined and then one buddyJoined for each of the two members;
        // which member comes first is not checked.
        bobRoom.accept();
        next(bobEvents, "joined");
        next(bobEvents, "buddyJoined");
        next(bobEvents, "buddyJoined");
        assertEquals(2, bobRoom.getBuddies().length);
        assertEquals("bob", ((IBuddy) next(aliceEvents, "buddyJoined")[2]).getName());

        // Bold rich content reaches the other side as the HTML "<b>hello</b>" and still compares
        // equal as RichContent.
        RichContent hello = new RichContent().setBold(true).append("hello");
        room.sendMessage(IMessageFactory.factory(0, room, hello));
        IMessage got = (IMessage) next(bobEvents, "messageReceived")[2];
        assertEquals("<b>hello</b>", got.getMessage());
        assertEquals(hello, got.getRichContent());
        // Both the buddy key and the buddy name of a received message are the sender's user name.
        assertEquals("alice", got.getBuddyKey());
        assertEquals("alice", got.getBuddyName());
        bobRoom.sendMessage(IMessageFactory.factory(0, bobRoom, "hi alice"));
        assertEquals("hialice", ((IMessage) next(aliceEvents, "messageReceived")[2]).getRichContent().toString());

        // On leaving, Bob's listener gets closed with its reason at index 2, and Alice's gets
        // buddyLeft for him.
        bobRoom.leave();
        // the close reason is hidden
        assertEquals("", next(bobEvents, "closed")[2]);
        assertFalse(bobRoom.isOnline());
        assertEquals("bob", ((IBuddy) next(aliceEvents, "buddyLeft")[2]).getName());
        room.leave();
        next(aliceEvents, "closed");
        // Once the last member has left and closed is told, Alice's service lists no conferences,
        // so a closed room is dropped from it.
        assertEquals(0, aliceRooms.getConferences().length);
    }

    @Test
    public void h1RoomsNeedTheClientOnLine() throws Exception {
        // Never connected: no server is started and connect is not called.
        ChatClient offline = new ChatClient(null, "carol", "secret");
        ConferenceBase rooms = (ConferenceBase) offline.getConferenceService();
        AbstractConference room = (AbstractConference) rooms.conferenceFactory();
        // Both create and sendMessage throw IOException while the client is off line.
        try {
            room.create("lobby");
            fail("created off line");
        } catch (IOException expected) {
        }
        try {
            room.sendMessage(IMessageFactory.factory(0, room, "x"));
            fail("sent to a room not joined");
        } catch (IOException expected) {
        }
        // Traced: "Lobby 1!" is lower-cased and loses the space and the "!", giving "lobby1".
        assertEquals("lobby1", rooms.sanitizeName("Lobby 1!"));
    }
}
