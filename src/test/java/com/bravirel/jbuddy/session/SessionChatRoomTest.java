/*
 * Runs chat rooms and direct SDK calls on Messenger clients from the chatroom tests. It checks
 * that newRoom yields this package's ChatRoom, and that work passed to invoke as a SessionTask
 * reports its result and its errors. Each Messenger's rooms queue gives event strings in order, so
 * next() checks the sequence of joins, invitations, declines, messages and departures. Every test
 * calls quit in finally, so the clients shut down even when an assertion fails.
 */
package com.bravirel.jbuddy.session;

import static org.junit.Assert.*;

import com.aol.acc.AccException;
import com.aol.acc.AccResult;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.chatroom.AccMessengerTest.Messenger;
import com.bravirel.jbuddy.conference.AbstractConference;
import java.io.IOException;
import org.junit.Test;

/** The twin of the chatroom package, on the same client. */
public class SessionChatRoomTest {

    @Test
    public void h2TwoUsersChatInATwinRoom() throws Exception {
        Messenger carl = new Messenger("Carl", true), dora = new Messenger("Dora", true);
        try {
            AbstractConference room = carl.newRoom();
            assertTrue(room instanceof ChatRoom);
            // The room is created with an empty name, and its name is then read back through
            // getName.
            room.create("");
            assertEquals("joined " + room.getName(), carl.rooms.next());

            // Eve's decline is the next event on Carl's side, before Dora's invitation is read on
            // hers.
            room.invite(new String[] { "Dora", "Eve" }, "hi");
            assertEquals("declined by eve", carl.rooms.next());
            assertEquals("invited by carl: hi", dora.rooms.next());
            // invitation holds the conference Dora was offered, and accepting it joins her to
            // Carl's room.
            AbstractConference guest = (AbstractConference) dora.rooms.invitation;
            guest.accept();
            assertEquals("buddy carl", dora.rooms.next());
            assertEquals("joined " + room.getName(), dora.rooms.next());
            assertEquals("buddy dora", carl.rooms.next());

            guest.sendMessage(ChatMessage.create(dora, 0, room.getName(), "hello"));
            assertEquals("message hello", carl.rooms.next());
            guest.leave();
            assertEquals("buddy left dora", carl.rooms.next());

            // the SDK signs carl off under his client: a text to his room and a new room fail
            final IOException[] errors = new IOException[2];
            final AbstractConference other = carl.newRoom();
            // Each call after signOff has its own try, so one failure does not hide the other.
            carl.invoke(new SessionTask(carl) {
                public boolean execute() throws Exception {
                    session.signOff();
                    try {
                        room.sendMessage(ChatMessage.create(carl, 0, room.getName(), "bye"));
                    } catch (IOException e) {
                        errors[0] = e;
                    }
                    try {
                        other.create("den");
                    } catch (IOException e) {
                        errors[1] = e;
                    }
                    return true;
                }
            });
            assertTrue(errors[0].getCause() instanceof AccException);
            assertTrue(errors[1].getCause() instanceof AccException);
        } finally {
            carl.quit();
            dora.quit();
        }
    }

    @Test
    public void h4TwinCallsRunOnTheSdkThread() throws Exception {
        Messenger finn = new Messenger("Finn", true);
        try {
            // invoke returns the boolean that the task's execute returned.
            assertTrue(finn.invoke(new SessionTask(finn) {
                public boolean execute() throws Exception {
                    session.createImSession("hall").end();
                    return true;
                }
            }));
            try {
                // An AccException thrown inside the task must come back from invoke as an
                // IOException wrapping it.
                finn.invoke(new SessionTask(finn) {
                    public boolean execute() throws Exception {
                        throw new AccException(AccResult.ACC_E_FAIL);
                    }
                });
                fail("the error was lost");
            } catch (IOException e) {
                assertTrue(e.getCause() instanceof AccException);
            }
        } finally {
            finn.quit();
        }
    }
}
