/*
 * Runs two TransferClient peers on loopback ports found by probing with a UDP socket, and sends a
 * two-file directory from one to the other. It checks the file session events on both sides and
 * the saved contents, and that telling a finished transfer it is connected again reports
 * couldNotConnect. It also checks that a declined offer reaches the sender, and that an offer
 * named ".." ends in a lost connection without writing outside the save folder. Events is both the
 * gateway and the file session listener of a peer, so invitation data, exceptions and session
 * event names land in one queue in arrival order. Both peers are closed in the finally block.
 */
package com.bravirel.jbuddy.filetransfer.impl;

import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;
import com.bravirel.jbuddy.filetransfer.FileSessionInvitationEvent;
import com.bravirel.jbuddy.filetransfer.IFileSessionListener;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class TransferClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps the events of a client's gateway and of its file sessions, in order. */
    static class Events implements IGateway, IFileSessionListener {
        /**
         * Holds Object because gateway data, exceptions and event-name strings share this one
         * queue.
         */
        final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

        public void handleEvent(IClient client, String event, Object data) {
            // Only the data is queued; for an invitation it is the FileSessionInvitationEvent that
            // the test casts.
            queue.add(data);
        }

        public void handleException(Exception e) {
            queue.add(e);
        }

        public void accepted(FileSessionEvent e) { queue.add("accepted"); }
        public void declined(FileSessionEvent e) { queue.add("declined"); }
        public void canceled(FileSessionEvent e) { queue.add("canceled"); }
        public void connected(FileSessionEvent e) { queue.add("connected"); }
        public void couldNotConnect(FileSessionEvent e) { queue.add("couldNotConnect"); }
        public void beginTransfer(FileSessionEvent e) { queue.add("begin"); }
        public void endTransfer(FileSessionEvent e) { queue.add("end"); }
        /**
         * Records the exception's text after "lost ", so checks can look for "lost".
         */
        public void lostConnection(FileSessionEvent e) { queue.add("lost " + e.getException()); }

        /**
         * Returns null after ten seconds with nothing queued.
         */
        Object next() throws InterruptedException {
            return queue.poll(10, TimeUnit.SECONDS);
        }
    }

    /** A client the test can disconnect. */
    static class Peer extends TransferClient {
        Peer(Events events, String name) {
            super(events, 70, name, "");
        }

        void close() {
            disconnectSession(false);
        }
    }

    /**
     * Binds a datagram socket to port 0 so the system picks a free port, reads that port, then
     * closes the socket.
     */
    static int freePort() throws Exception {
        DatagramSocket probe = new DatagramSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        return port;
    }

    @Test
    public void s4FilesSentAndReceivedBetweenTwoPeers() throws Exception {
        File sent = folder.newFolder("album");
        Files.write(new File(sent, "one.txt").toPath(), "first file".getBytes("UTF-8"));
        Files.write(new File(sent, "two.txt").toPath(), new byte[100000]);
        File saved = folder.newFolder("saved");
        Events aliceEvents = new Events(), bobEvents = new Events();
        Peer alice = new Peer(aliceEvents, "alice");
        Peer bob = new Peer(bobEvents, "bob");
        int bobPort = freePort();
        alice.connect("127.0.0.1", freePort());
        bob.connect("127.0.0.1", bobPort);
        try {
            // The description "holiday" travels with the offer and is read back on Bob's side.
            IncomingFileTransfer sending = alice.sendFile("bob@127.0.0.1:" + bobPort, sent, "holiday");
            sending.addFileSessionListener(aliceEvents);
            assertTrue(sending.isOutgoing());
            sending.invite();
            // The first item on Bob's queue is the invitation data from his gateway.
            OutgoingFileTransfer receiving = (OutgoingFileTransfer) ((FileSessionInvitationEvent) bobEvents.next()).getFileSession();
            assertEquals("album", receiving.getFileName());
            assertEquals("holiday", receiving.getDescription());
            assertTrue(receiving.getSender().startsWith("alice@127.0.0.1:"));
            assertFalse(receiving.isOutgoing());
            receiving.addFileSessionListener(bobEvents);
            receiving.setSaveToDirectory(saved);
            receiving.accept();
            // bob's transfer starts before his "connected" is told, so that comes anywhere among its events
            String received = "";
            // Five events are read, connected plus begin and end for each of the two files, and
            // replaceFirst removes connected wherever it falls.
            for (int i = 0; i < 5; i++) {
                received += " " + bobEvents.next();
            }
            assertEquals(" begin end begin end", received.replaceFirst(" connected", ""));
            // Alice's events come in a fixed order: accepted, connected, then begin and end for
            // each file.
            assertEquals("accepted", aliceEvents.next());
            assertEquals("connected", aliceEvents.next());
            for (int file = 0; file < 2; file++) {
                assertEquals("begin", aliceEvents.next());
                assertEquals("end", aliceEvents.next());
            }
            // a connection told again finds each transfer connected already: it is not made a second time
            new IncomingConnectionListener(sending).onConnected(null);
            assertEquals("couldNotConnect", aliceEvents.next());
            new OutgoingConnectionListener(receiving).onConnected(null);
            assertEquals("couldNotConnect", bobEvents.next());
            assertEquals("first file", new String(Files.readAllBytes(new File(saved, "album/one.txt").toPath()), "UTF-8"));
            // two.txt was 100000 zero bytes, so only its length is compared.
            assertEquals(100000, new File(saved, "album/two.txt").length());

            // a second offer, declined
            IncomingFileTransfer refused = alice.sendFile("bob@127.0.0.1:" + bobPort, new File(sent, "one.txt"), "");
            refused.addFileSessionListener(aliceEvents);
            refused.invite();
            ((FileSessionInvitationEvent) bobEvents.next()).getFileSession().decline("no");
            assertEquals("declined", aliceEvents.next());

            // an offer of "..", whose file comes as "../outside.txt", is not written outside the save directory
            File down = folder.newFolder("up", "down");
            Files.write(new File(down.getParentFile(), "outside.txt").toPath(), "out".getBytes("UTF-8"));
            // File(down, "..") is named ".."; its directory up holds outside.txt beside down, so
            // the offer includes that file.
            alice.sendFile("bob@127.0.0.1:" + bobPort, new File(down, ".."), "").invite();
            OutgoingFileTransfer escaping = (OutgoingFileTransfer) ((FileSessionInvitationEvent) bobEvents.next()).getFileSession();
            assertEquals("..", escaping.getFileName());
            escaping.addFileSessionListener(bobEvents);
            escaping.setSaveToDirectory(saved);
            escaping.accept();
            // Two events in either order, so only their presence is checked.
            String stopped = bobEvents.next() + " " + bobEvents.next();
            assertTrue(stopped, stopped.contains("connected") && stopped.contains("lost"));
            // Traced: saved is the temporary root's "saved", so "saved/../outside.txt" would be
            // the root's outside.txt, which must not exist.
            assertFalse(new File(folder.getRoot(), "outside.txt").exists());
        } finally {
            alice.close();
            bob.close();
        }
    }
}
