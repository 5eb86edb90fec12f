package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.SipRequest;
import com.bravirel.core.sip.event.RequestTransaction;
import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.metrics.SipMessageFactory;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.*;

public class HandlerTest {

    /** Keeps what a client hands its gateway. */
    static class Gateway implements IGateway {
        final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
        final Semaphore held = new Semaphore(0);

        public void handleEvent(IClient client, String event, Object data) {
            Object kept = event.equals(ClientBase.MESSAGE) ? ((IMessage) data).getMessage() : event + " " + data;
            events.add(kept);
            if (kept.equals("notification hold")) {
                held.acquireUninterruptibly(); // the client hears nothing more until the test releases it
            }
        }

        public void handleException(Exception e) {
            events.add(e);
        }

        Object next() throws InterruptedException {
            return events.poll(10, TimeUnit.SECONDS);
        }
    }

    static int freePort() throws IOException {
        DatagramSocket probe = new DatagramSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        return port;
    }

    @Test
    public void s1ConversationEventsReachTheHandlers() throws Exception {
        Gateway aliceEvents = new Gateway(), bobEvents = new Gateway();
        ClientBase alice = new ClientBase(aliceEvents, 70, "alice", "");
        ClientBase bob = new ClientBase(bobEvents, 70, "bob", "");
        int alicePort = freePort(), bobPort = freePort();
        assertTrue(alice.connect("127.0.0.1", alicePort));
        assertTrue(bob.connect("127.0.0.1", bobPort));
        try {
            ClientBase carol = new ClientBase(new Gateway(), 70, "carol", "");
            assertFalse(carol.connect("127.0.0.1", alicePort));
            assertFalse(carol.isConnected());
            alice.sendMessage("bob@127.0.0.1:" + bobPort, "hello");
            alice.sendMessage("bob@127.0.0.1:" + bobPort, "are you there?");
            assertEquals("hello", bobEvents.next());
            assertEquals("are you there?", bobEvents.next());
            bob.sendMessage("alice@127.0.0.1:" + alicePort, "hi");
            assertEquals("hi", aliceEvents.next());
            // a NOTIFY outside any subscription reaches the gateway
            SipRequest notify = alice.getTransport().createRequest("NOTIFY", "bob@127.0.0.1:" + bobPort);
            notify.getMessage().addHeader(SipMessageFactory.headerFactory.createEventHeader("presence"));
            notify.getMessage().addHeader(SipMessageFactory.headerFactory.createSubscriptionStateHeader("active"));
            SipMessageFactory.setContent(notify.getMessage(), "text/plain", "hold");
            alice.getTransport().send(new RequestTransaction(notify));
            assertEquals("notification hold", bobEvents.next());
            // bob's offer crosses alice's own conversation, as when both start at once: what alice had not sent is reported
            alice.sendMessage("bob@127.0.0.1:" + bobPort, "sent");
            alice.sendMessage("bob@127.0.0.1:" + bobPort, "unsent");
            bob.getTransport().createSession("alice@127.0.0.1:" + alicePort).start(SessionHandler.TEXT);
            String reported = ((IOException) aliceEvents.next()).getMessage();
            assertTrue(reported, reported.contains("were not sent"));
            // and so is what waits for bob to acknowledge his offer when he offers another
            alice.sendMessage("bob@127.0.0.1:" + bobPort, "late");
            bob.getTransport().createSession("alice@127.0.0.1:" + alicePort).start(SessionHandler.TEXT);
            String more = String.valueOf(aliceEvents.next());
            if (more.contains("was not delivered")) {
                more += aliceEvents.next(); // bob's end refused "sent", which came after the goodbye
            }
            assertTrue(more, more.contains("1 messages to bob@127.0.0.1:" + bobPort + " were not sent: another session was offered"));
            bobEvents.held.release();
            Thread.sleep(500); // bob takes "sent", or refuses it, and acknowledges the sessions he offered
            int refused = more.contains("was not delivered") || aliceEvents.events.poll() instanceof IOException ? 1 : 0;
            // "sent" is reported with "unsent", or delivered, or refused after the goodbye: once
            assertEquals(1, (reported.startsWith("2 ") ? 1 : 0) + (bobEvents.events.remove("sent") ? 1 : 0) + refused);
            alice.endConversation("bob@127.0.0.1:" + bobPort);
            // the peer's conversation ended with the session: a new message opens another one
            Thread.sleep(500);
            bob.sendMessage("alice@127.0.0.1:" + alicePort, "again");
            assertEquals("again", aliceEvents.next());
            Thread.sleep(200); // bob's end has finished sending it
            bob.disconnectSession(false);
            assertFalse(bob.isOnline());
            try {
                bob.sendMessage("alice@127.0.0.1:" + alicePort, "gone");
                fail("not connected");
            } catch (IOException expected) {
            }
        } finally {
            alice.disconnectSession(false);
            bob.disconnectSession(false);
        }
        assertTrue(aliceEvents.events.isEmpty());
        assertTrue(bobEvents.events.isEmpty());
    }
}
