/*
 * Runs two Subscription clients over SIP on loopback ports and checks presence, a NOTIFY sent
 * outside any subscription, a two-member conference and file transfer, including an offer of a
 * parent-directory path. Events implements the gateway, the conference listener and the file
 * session listener at once. It turns each call into a string or an object on a single blocking
 * queue, so every step asserts on the next item in arrival order. Both queues must be empty when
 * the test ends, so any unexpected extra event fails it.
 */
package com.bravirel.jbuddy.listeners;

import com.bravirel.core.sip.SipRequest;
import com.bravirel.core.sip.Transport;
import com.bravirel.core.sip.event.RequestTransaction;
import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.conference.ConferenceListener;
import com.bravirel.jbuddy.conference.IConference;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;
import com.bravirel.jbuddy.filetransfer.FileSessionInvitationEvent;
import com.bravirel.jbuddy.filetransfer.IFileSessionListener;
import com.bravirel.metrics.SipMessageFactory;
import com.bravirel.metrics.SipSessionContext;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class SubscriptionTest {

    /**
     * Gives each run a fresh directory for the sent and saved files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps, in order, what a client, its conferences and its file sessions tell. */
    static class Events implements IGateway, ConferenceListener, IFileSessionListener {
        /**
         * Client threads add to this and the test thread polls it, so strict arrival order is what
         * the assertions compare against.
         */
        final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

        public void handleEvent(IClient client, String event, Object data) {
            // A file invitation is queued as the event object so the test can take the offered
            // session from it. Everything else becomes the event name, a space and the data, such
            // as "online" followed by the buddy's name.
            queue.add(data instanceof FileSessionInvitationEvent ? data : event + " " + data);
        }

        public void handleException(Exception e) {
            queue.add(e);
        }

        /**
         * invited queues the conference itself so the invitee can cast and accept it. changed,
         * declined and buddyChanged record nothing, so they cannot upset the ordering checks.
         */
        public void invited(IConference c, IBuddy inviter, String message) { queue.add(c); }
        public void joined(IConference c) { queue.add("joined " + c.getName()); }
        public void changed(IConference c) { }
        public void closed(IConference c, String reason) { queue.add("closed " + c.getName()); }
        /**
         * Failures are queued as the exception, which makes any string comparison at that step
         * fail.
         */
        public void failed(IConference c, Exception e) { queue.add(e); }
        public void declined(IConference c, IBuddy invitee, String reason) { }
        public void messageReceived(IConference c, IMessage m) { queue.add("message " + m.getMessage()); }
        public void buddyJoined(IConference c, IBuddy b) { queue.add("buddyJoined " + b.getName()); }
        public void buddyLeft(IConference c, IBuddy b) { queue.add("buddyLeft " + b.getName()); }
        public void buddyChanged(IConference c, IBuddy b) { }

        public void accepted(FileSessionEvent e) { queue.add("accepted"); }
        public void declined(FileSessionEvent e) { queue.add("declined"); }
        public void canceled(FileSessionEvent e) { queue.add("canceled"); }
        public void connected(FileSessionEvent e) { queue.add("connected"); }
        public void couldNotConnect(FileSessionEvent e) { queue.add("couldNotConnect"); }
        public void beginTransfer(FileSessionEvent e) { queue.add("begin"); }
        public void endTransfer(FileSessionEvent e) { queue.add("end"); }
        public void lostConnection(FileSessionEvent e) { queue.add("lost"); }

        /**
         * Returns null after 10 seconds of silence, which then fails the assertion it feeds
         * instead of hanging.
         */
        Object next() throws InterruptedException {
            return queue.poll(10, TimeUnit.SECONDS);
        }
    }

    /** A client the test can disconnect. */
    static class Peer extends Subscription {
        /**
         * Kept so the test reaches the same recorder the client was given as its gateway.
         */
        final Events events;

        Peer(Events events, String name) {
            super(events, name, "");
            this.events = events;
        }

        /**
         * The test calls this in its body and again in finally, so on success each peer is
         * disconnected twice.
         */
        void close() {
            disconnectSession(false);
        }
    }

    /**
     * Binds UDP port 0 to let the system pick an unused port, then releases it for the client.
     * Another process may take the port before the client binds it.
     */
    static int freePort() throws Exception {
        DatagramSocket probe = new DatagramSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        return port;
    }

    @Test
    public void s5ConferenceAndFileSessionOverSip() throws Exception {
        Peer alice = new Peer(new Events(), "alice"), bob = new Peer(new Events(), "bob");
        String aliceName = "alice@127.0.0.1:" + freePort(), bobName = "bob@127.0.0.1:" + freePort();
        // bob adds alice before he connects, so on connect his "online" presence reaches her as
        // the first event on her queue.
        bob.addBuddy(aliceName, "Alice", "friends");
        alice.connect("127.0.0.1", Integer.parseInt(aliceName.split(":")[1]));
        bob.connect("127.0.0.1", Integer.parseInt(bobName.split(":")[1]));
        try {
            // bob publishes that he is on line to his buddy
            assertEquals("online " + bobName, alice.events.next());
            // a NOTIFY from a peer outside any subscription reaches the gateway
            Transport carol = new Transport(new SipSessionContext("carol", "", "127.0.0.1", 0));
            // carol is a bare Transport with her own context, a sender that has no subscription
            // with bob.
            carol.connect();
            SipRequest notify = carol.createRequest("NOTIFY", bobName);
            notify.getMessage().addHeader(SipMessageFactory.headerFactory.createEventHeader("presence"));
            notify.getMessage().addHeader(SipMessageFactory.headerFactory.createSubscriptionStateHeader("active"));
            SipMessageFactory.setContent(notify.getMessage(), "text/plain", "news");
            carol.send(new RequestTransaction(notify));
            assertEquals("notification news", bob.events.next());
            carol.disconnect();

            // The listeners are registered only now, and each user's single Events object collects
            // both gateway events and room events.
            ConferenceHandler rooms = (ConferenceHandler) alice.getConferenceService();
            rooms.addConferenceListener(alice.events);
            ((ConferenceHandler) bob.getConferenceService()).addConferenceListener(bob.events);
            ConferenceImpl room = (ConferenceImpl) rooms.conferenceFactory();
            // Creating the room joins its creator, which is reported as "joined team".
            room.create("team");
            assertEquals("joined team", alice.events.next());
            room.invite(new String[] {bobName}, "join us");
            // bob's next event is the conference from invited(). After he accepts, each side sees
            // the other join: bob sees alice and alice sees bob.
            ConferenceImpl invited = (ConferenceImpl) bob.events.next();
            assertEquals("team", invited.getName());
            invited.accept();
            assertEquals("joined team", bob.events.next());
            assertEquals("buddyJoined " + aliceName, bob.events.next());
            assertEquals("buddyJoined " + bobName, alice.events.next());

            // Each side sends a type 0 message. The test expects no copy on the sender's own
            // queue, because both queues must end empty.
            invited.sendMessage(com.bravirel.jbuddy.ChatMessage.create(bob, 0, "team", "hello all"));
            assertEquals("message hello all", alice.events.next());
            room.sendMessage(com.bravirel.jbuddy.ChatMessage.create(alice, 0, "team", "welcome"));
            assertEquals("message welcome", bob.events.next());
            // bob's leave closes the room for him and tells alice that he left.
            invited.leave();
            assertEquals("closed team", bob.events.next());
            assertEquals("buddyLeft " + bobName, alice.events.next());

            // a file: its transfer's events come; the replies to its offer are compared with hidden texts
            File sent = folder.newFile("notes.txt");
            Files.write(sent.toPath(), "the notes".getBytes("UTF-8"));
            FileTransferSession sending = alice.sendFile(bobName, sent);
            sending.addFileSessionListener(alice.events);
            // The listener was added before invite(), so none of alice's transfer events are
            // missed.
            sending.invite();
            // bob's offer arrives as the FileSessionInvitationEvent object itself, and the session
            // is taken from it.
            FileTransferSession receiving = (FileTransferSession) ((FileSessionInvitationEvent) bob.events.next()).getFileSession();
            assertEquals(aliceName, receiving.getSender());
            receiving.addFileSessionListener(bob.events);
            receiving.setSaveToDirectory(folder.newFolder("saved"));
            // The two queues are separate, so bob's begin and end are checked before alice's no
            // matter which side finishes first.
            receiving.accept();
            assertEquals("begin", bob.events.next());
            assertEquals("end", bob.events.next());
            assertEquals("begin", alice.events.next());
            assertEquals("end", alice.events.next());
            // The saved file is located through getCurrentFile and checked by content, not by
            // name.
            assertEquals("the notes", new String(Files.readAllBytes(receiving.getCurrentFile().toPath()), "UTF-8"));
            // an offer of "..", whose file comes as "../outside.txt", is not written outside the save directory
            File down = folder.newFolder("up", "down");
            // outside.txt sits in up, the directory that down/.. names, so the offered path leads
            // out of down.
            Files.write(new File(down.getParentFile(), "outside.txt").toPath(), "out".getBytes("UTF-8"));
            alice.sendFile(bobName, new File(down, "..")).invite();
            FileTransferSession escaping = (FileTransferSession) ((FileSessionInvitationEvent) bob.events.next()).getFileSession();
            escaping.addFileSessionListener(bob.events);
            // The save directory is saved under the temporary root. saved/../outside.txt would
            // resolve to root/outside.txt, which is the path the check below looks at.
            escaping.setSaveToDirectory(new File(folder.getRoot(), "saved"));
            escaping.accept();
            // The receiving side reports a lost connection instead of begin and end.
            assertEquals("lost", bob.events.next());
            assertFalse(new File(folder.getRoot(), "outside.txt").exists());
            bob.close();
            // alice sees bob's disconnect as "offline" followed by his name.
            assertEquals("offline " + bobName, alice.events.next());
            // going off line leaves the rooms still open
            alice.close();
            // alice's own disconnect is then reported as a closed event for the team room she
            // still holds.
            assertEquals("closed team", alice.events.next());
        } finally {
            // Repeats the body's own close calls, and still disconnects both peers if an assertion
            // failed first.
            bob.close();
            alice.close();
        }
        // The queue's contents are the failure message, so any leftover event is shown by name.
        assertTrue(alice.events.queue.toString(), alice.events.queue.isEmpty());
        assertTrue(bob.events.queue.toString(), bob.events.queue.isEmpty());
    }
}
