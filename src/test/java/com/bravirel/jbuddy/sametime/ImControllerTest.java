/*
 * Drives ImController against a Sametime community on localhost, with each test on a port of its
 * own. Other users log in through the toolkit's Community and Session API. The Gateway keeps
 * whatever the controller hands on, in one BlockingValue per event name, so a test blocks in
 * getWithTimeout until that event arrives. Events records file session callbacks in order, and
 * await polls until enough have arrived. The tests cover a received IM and a closed conversation,
 * directory name resolution, an accepted and a declined file transfer, and posts.
 */
package com.bravirel.jbuddy.sametime;

import com.bravirel.jbuddy.ChatUtils;
import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;
import com.bravirel.jbuddy.filetransfer.FileSessionInvitationEvent;
import com.bravirel.jbuddy.filetransfer.IFileSession;
import com.bravirel.jbuddy.filetransfer.IFileSessionListener;
import com.bravirel.markup.BlockingValue;
import com.lotus.sametime.core.Community;
import com.lotus.sametime.core.Session;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.im.Im;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ImControllerTest {

    /**
     * Incremented once per instance. JUnit builds a new instance for each test method, so the
     * first test uses port 9001, the next 9002, and so on.
     */
    private static int lastPort = 9000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** each test has a community of its own */
    private final int port = ++lastPort;

    /** Keeps what a client hands its gateway, by event. */
    static class Gateway implements IGateway {
        /**
         * Maps each event name to its BlockingValue, created on first use by either side.
         */
        private final Map values = new HashMap();

        /**
         * Synchronized so the controller's thread and the test thread asking for the same name
         * share one BlockingValue, whichever of them asks first.
         */
        synchronized BlockingValue get(String event) {
            BlockingValue value = (BlockingValue) values.get(event);
            if (value == null) {
                values.put(event, value = new BlockingValue());
            }
            return value;
        }

        public void handleEvent(IClient client, String event, Object data) {
            get(event).set(data);
        }

        /**
         * Exceptions are kept under the "exception" name, next to ordinary events.
         */
        public void handleException(Exception e) {
            get("exception").set(e);
        }
    }

    /** Records the events of a file session, and the exception of a lost connection. */
    public static class Events implements IFileSessionListener {
        final List names = new ArrayList();
        public Exception lost;

        /**
         * notifyAll wakes await, which checks the count again.
         */
        synchronized void add(String name) {
            names.add(name);
            notifyAll();
        }

        /**
         * Waits in 100 ms slices until count names have arrived or 10 seconds pass. Either way it
         * returns the list's text. For example, await(4) with only three callbacks returns
         * "[connected, beginTransfer, endTransfer]", so a failed assertion shows what did arrive.
         */
        public synchronized String await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (names.size() < count && System.currentTimeMillis() < end) {
                wait(100);
            }
            return names.toString();
        }

        public void accepted(FileSessionEvent e) { add("accepted"); }
        public void declined(FileSessionEvent e) { add("declined"); }
        public void canceled(FileSessionEvent e) { add("canceled"); }
        public void connected(FileSessionEvent e) { add("connected"); }
        public void couldNotConnect(FileSessionEvent e) { add("couldNotConnect"); }
        public void beginTransfer(FileSessionEvent e) { add("beginTransfer"); }
        public void endTransfer(FileSessionEvent e) { add("endTransfer"); }
        /**
         * lost is set before add, which takes the monitor, so a thread returning from await sees
         * it.
         */
        public void lostConnection(FileSessionEvent e) { lost = e.getException(); add("lostConnection"); }
    }

    /**
     * The nickname is set before connect, so it is already in place when the controller connects.
     */
    private ImController logIn(Gateway gateway, String name, String shown) throws IOException {
        ImController client = new ImController(gateway, name);
        client.setNickName(shown);
        client.connect("localhost", port);
        return client;
    }

    /**
     * Passes the same name for both login arguments.
     */
    private Session otherUser(String name) {
        return Community.get("localhost", port).login(name, name);
    }

    @Test
    public void h6ImReceivedAndConversationEnded() throws Exception {
        Gateway gateway = new Gateway();
        ImController bob = logIn(gateway, "bob", "Bob");
        // Carol logs in with the toolkit directly and opens an IM to bob's login name.
        Im im = Community.get("localhost", port).login("carol", "Carol").createIm(new STObject("bob", "Bob"));
        im.sendText("hello there");

        // Blocks up to 5 seconds for the controller to hand the message to the gateway.
        IMessage message = (IMessage) gateway.get(ImController.MESSAGE).getWithTimeout(5000);
        assertEquals("hello there", message.getMessage());
        assertEquals("hello there", message.getRichContent().toString());
        assertEquals("carol", message.getBuddyKey());
        assertEquals("Carol", message.getBuddyName());

        // Bob ends the conversation, after which Carol's next sendText must throw IOException.
        ChatUtils.endClientConversation(bob, "Carol");
        try {
            im.sendText("still there?");
            fail("the conversation is closed on both sides");
        } catch (IOException e) {
            // closed
        }
    }

    @Test
    public void h6NameResolved() throws Exception {
        ImController alice = logIn(new Gateway(), "alice", "");
        logIn(new Gateway(), "bob", "Bob Builder");
        // nobody in alice's lists: the name is resolved in the directory
        assertEquals("Bob Builder", ChatUtils.getBuddyNickName(alice, "bob"));
        // The lookup is not case sensitive: "bob builder" finds the user shown as "Bob Builder".
        assertEquals("bob", alice.resolveBuddies("bob builder")[0].getName());
        assertEquals(0, alice.resolveBuddies("nobody").length);

        // A second user with the same display name makes the lookup return two matches.
        logIn(new Gateway(), "robert", "Bob Builder");
        assertEquals(2, alice.resolveBuddies("Bob Builder").length);

        // After disconnecting, resolving must fail with an IOException instead of returning no
        // matches.
        alice.disconnectSession(false);
        try {
            alice.resolveBuddies("bob");
            fail("logged out");
        } catch (IOException e) {
            // the prefix of the message is hidden (ResolveHandler.java:59)
            assertEquals("not logged in (0x80000001)", e.getMessage());
        }
    }

    @Test
    public void h6FileTransferEvents() throws Exception {
        Gateway bobsGateway = new Gateway();
        ImController alice = logIn(new Gateway(), "alice", "");
        logIn(bobsGateway, "bob", "");
        // Seed 3 makes the 200000 bytes the same on every run.
        byte[] bytes = new byte[200000];
        new Random(3).nextBytes(bytes);
        File file = folder.newFile("photo.bin");
        Files.write(file.toPath(), bytes);

        RemoteSessionHandler sending = new RemoteSessionHandler(alice, "bob", file);
        Events sent = new Events();
        sending.addFileSessionListener(sent);
        sending.invite();

        // The offer reaches Bob's side only through his gateway's FILE_INVITATION event.
        FileSessionInvitationEvent offer =
            (FileSessionInvitationEvent) bobsGateway.get(ImController.FILE_INVITATION).getWithTimeout(5000);
        IFileSession receiving = offer.getFileSession();
        assertEquals("photo.bin", receiving.getFileName());
        File inbox = folder.newFolder("inbox");
        // The save directory is set before accept, so the file lands in inbox.
        receiving.setSaveToDirectory(inbox);
        Events received = new Events();
        receiving.addFileSessionListener(received);
        receiving.accept();

        // the toolkit's "stopped" follows each completed transfer: the connection is reported lost
        assertEquals("[connected, beginTransfer, endTransfer, lostConnection]", received.await(4));
        // The sender also sees accepted, so five events are awaited instead of four.
        assertEquals("[accepted, connected, beginTransfer, endTransfer, lostConnection]", sent.await(5));
        // the text of the "transfer stopped" exception is hidden (LocalFileTransferListener.java:48)
        assertEquals("", received.lost.getMessage());
        // Both sides report the full 200000 bytes, and the saved copy matches byte for byte.
        assertArrayEquals(bytes, Files.readAllBytes(new File(inbox, "photo.bin").toPath()));
        assertEquals(bytes.length, receiving.getCurrentFileProgress());
        assertEquals(bytes.length, sending.getCurrentFileProgress());
    }

    @Test
    public void h6DeclinedOfferReachesTheSender() throws Exception {
        Gateway bobsGateway = new Gateway();
        ImController alice = logIn(new Gateway(), "alice", "");
        logIn(bobsGateway, "bob", "");
        RemoteSessionHandler sending = new RemoteSessionHandler(alice, "bob", folder.newFile("a.txt"));
        Events sent = new Events();
        sending.addFileSessionListener(sent);
        sending.invite();

        ((FileSessionInvitationEvent) bobsGateway.get(ImController.FILE_INVITATION).getWithTimeout(5000))
            .getFileSession().decline("busy");
        // Declining produces exactly one callback on the sender.
        assertEquals("[declined]", sent.await(1));
    }

    @Test
    public void h6PostEvent() throws Exception {
        Gateway gateway = new Gateway();
        logIn(gateway, "bob", "");
        STObject[] to = {new STObject("bob", "")};
        Session carol = otherUser("carol");
        // The type 24 post is sent first. The assertion below checks that the delivered post
        // carries the type 25 text.
        carol.sendPost(to, 24, "not handed on");
        carol.sendPost(to, 25, "meeting at noon");

        // only posts of type 25 reach the gateway
        IMessage post = (IMessage) gateway.get(ImController.POST).getWithTimeout(5000);
        assertEquals("meeting at noon", post.getMessage());
    }
}
