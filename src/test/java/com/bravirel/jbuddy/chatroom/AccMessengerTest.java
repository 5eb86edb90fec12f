/*
 * Signs users on through AccMessenger and records their chat-room events as lines of text. It
 * checks a room's life from creation through a declined and an accepted invitation, messages both
 * ways, and leaving. Recorder turns each ConferenceListener call into one string in a blocking
 * queue, and next waits up to five seconds for it, so assertions must follow the order events
 * arrive. Messenger connects in its constructor, so a user is signed on once built, and quit signs
 * it off. A second test checks that calls made through invoke run on another thread, that direct
 * SDK calls from the test thread fail, that task errors return wrapped in IOException, and that a
 * call still queued at sign-off is cancelled.
 */
package com.bravirel.jbuddy.chatroom;

import static org.junit.Assert.*;

import com.aol.acc.AccException;
import com.aol.acc.AccResult;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.jbuddy.conference.ConferenceBase;
import com.bravirel.jbuddy.conference.ConferenceListener;
import com.bravirel.jbuddy.conference.IConference;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class AccMessengerTest {

    /** What a user's chat-room service tells its listener, one line an event. */
    public static class Recorder implements ConferenceListener {
        /**
         * Filled by the listener callbacks and drained by next.
         */
        final BlockingQueue events = new LinkedBlockingQueue();
        /**
         * Volatile because a callback writes it and the test thread reads it; each invitation
         * overwrites the previous one.
         */
        public volatile IConference invitation;

        public void invited(IConference room, IBuddy inviter, String message) {
            // The room is stored before the line is queued, so once next has returned the
            // invitation line, this field already holds that room.
            invitation = room;
            events.add("invited by " + inviter.getName() + ": " + message);
        }

        public void joined(IConference room) {
            events.add("joined " + room.getName());
        }

        public void changed(IConference room) {
            // Change notices are queued as well, so a test reading next must expect any that
            // arrive.
            events.add("changed");
        }

        public void closed(IConference room, String reason) {
            events.add("closed");
        }

        public void failed(IConference room, Exception error) {
            // Only the error message is kept; the tests expect "failed ACC_S_OK".
            events.add("failed " + error.getMessage());
        }

        public void declined(IConference room, IBuddy invitee, String reason) {
            events.add("declined by " + invitee.getName());
        }

        public void messageReceived(IConference room, IMessage message) {
            events.add("message " + message.getRichContent());
        }

        public void buddyJoined(IConference room, IBuddy buddy) {
            events.add("buddy joined " + buddy.getName());
        }

        public void buddyLeft(IConference room, IBuddy buddy) {
            events.add("buddy left " + buddy.getName());
        }

        public void buddyChanged(IConference room, IBuddy buddy) {
            events.add("buddy " + buddy.getName());
        }

        /**
         * Returns null after five seconds with no event, which assertEquals then reports as a
         * mismatch.
         */
        public String next() throws InterruptedException {
            return (String) events.poll(5, TimeUnit.SECONDS);
        }
    }

    /** A signed-on user whose chat-room events are recorded. */
    public static class Messenger extends AccMessenger {
        public final Recorder rooms = new Recorder();

        public Messenger(String name, boolean twin) throws IOException {
            super(null, name, "secret");
            // With twin true, the recorder listens on a new ChatRoomManager built on this
            // messenger instead of the client's own conference service; the tests here pass false.
            ConferenceBase service = twin ? new com.bravirel.jbuddy.session.ChatRoomManager(this)
                    : (ConferenceBase) getConferenceService();
            service.addConferenceListener(rooms);
            // The listener is added before connecting, so events from sign-on onward reach it.
            connect("localhost", 0);
        }

        /**
         * The room returned is not yet created or joined.
         */
        public AbstractConference newRoom() {
            return (AbstractConference) ((ConferenceBase) getConferenceService()).conferenceFactory();
        }

        public void quit() {
            disconnectSession(false);
        }
    }

    @Test
    public void h2TwoUsersChatInARoom() throws Exception {
        Messenger alice = new Messenger("Alice", false), bob = new Messenger("Bob", false);
        try {
            AbstractConference room = alice.newRoom();
            // "Team Room!" is sanitized to "teamroom", which becomes the room's name.
            room.create("Team Room!");
            assertEquals("teamroom", room.getName());
            assertEquals("joined teamroom", alice.rooms.next());

            // For the declined invitation, Alice hears "declined by bob" and Bob's own side
            // reports failed with ACC_S_OK.
            room.invite(new String[] { "Bob" }, "not now");
            assertEquals("invited by alice: notnow", bob.rooms.next());
            bob.rooms.invitation.decline("busy");
            assertEquals("declined by bob", alice.rooms.next());
            assertEquals("failed ACC_S_OK", bob.rooms.next());

            // the parser of invitations and messages drops spaces: its escapes are hidden
            room.invite(new String[] { "Bob" }, "come in");
            assertEquals("invited by alice: comein", bob.rooms.next());
            AbstractConference guest = (AbstractConference) bob.rooms.invitation;
            guest.accept();
            // After accepting, Bob first hears of alice as a buddy and only then of his own
            // joining.
            assertEquals("buddy alice", bob.rooms.next());
            assertEquals("joined teamroom", bob.rooms.next());
            assertEquals("buddy bob", alice.rooms.next());

            // Only the text of the message is checked on the receiving side.
            room.sendMessage(ChatMessage.create(alice, 0, "teamroom", "hello"));
            assertEquals("message hello", bob.rooms.next());
            guest.sendMessage(ChatMessage.create(bob, 2, "teamroom", "hi"));
            assertEquals("message hi", alice.rooms.next());

            // After leaving, Alice sees Bob leave, Bob's room goes off line and is removed from
            // his service, and a later send throws IOException.
            guest.leave();
            assertEquals("buddy left bob", alice.rooms.next());
            assertFalse(guest.isOnline());
            assertEquals("failed ACC_S_OK", bob.rooms.next());
            assertFalse(((ConferenceBase) bob.getConferenceService()).hasConference("teamroom"));
            try {
                guest.sendMessage(ChatMessage.create(bob, 0, "teamroom", "late"));
                fail("sent to a room that was left");
            } catch (IOException expected) {
            }
        } finally {
            alice.quit();
            bob.quit();
        }
    }

    @Test
    public void h4CallsRunOnTheSdkThread() throws Exception {
        final Messenger ann = new Messenger("Ann", false);
        final Thread[] ran = new Thread[1];
        // invoke returns true here, where perform returns true; the thread that ran perform is
        // recorded for the check below.
        assertTrue(ann.invoke(new SessionTask(ann) {
            public boolean perform() throws Exception {
                ran[0] = Thread.currentThread();
                // Creating and ending an IM session succeeds inside perform, while the same call
                // from the test thread below throws AccException.
                session.createImSession("lobby").end();
                return true;
            }
        }));
        // The recorded thread differs from the test thread, so the task ran elsewhere.
        assertNotSame(Thread.currentThread(), ran[0]);
        try {
            ann.session.createImSession("lobby");
            fail("the SDK was called off its thread");
        } catch (AccException expected) {
        }
        try {
            // An AccException thrown by perform reaches the caller as an IOException whose cause
            // is that exception, with its result ACC_E_USER_OFFLINE kept.
            ann.invoke(new SessionTask(ann) {
                public boolean perform() throws Exception {
                    throw new AccException(AccResult.ACC_E_USER_OFFLINE);
                }
            });
            fail("the error was lost");
        } catch (IOException e) {
            assertEquals(AccResult.ACC_E_USER_OFFLINE, ((AccException) e.getCause()).getResult());
        }

        // a call still queued when the user signs off is cancelled
        final IOException[] outcome = new IOException[1];
        // This caller invokes a task that must wait, because the task below is still occupying the
        // SDK thread.
        final Thread caller = new Thread() {
            public void run() {
                try {
                    ann.invoke(new SessionTask(ann) {
                        public boolean perform() {
                            return true;
                        }
                    });
                } catch (IOException e) {
                    outcome[0] = e;
                }
            }
        };
        // This task holds the SDK thread: it starts caller, waits up to 500 × 10 ms = five seconds
        // for caller to block in WAITING, and then quits while caller's task is still queued.
        ann.invoke(new SessionTask(ann) {
            public boolean perform() throws Exception {
                caller.start();
                for (int i = 0; i < 500 && caller.getState() != Thread.State.WAITING; i++) {
                    Thread.sleep(10);
                }
                ann.quit();
                return true;
            }
        });
        // The wait is bounded at five seconds; if caller has not finished by then, outcome[0] is
        // still null and the next line fails.
        caller.join(5000);
        assertEquals("the call was cancelled", outcome[0].getMessage());
        try {
            // After sign-off, further calls throw IOException.
            ann.openChatSession("lobby");
            fail("called after sign-off");
        } catch (IOException expected) {
        }
    }
}
