/*
 * Exercises the client core through a test protocol client: factory and licence calls that refuse
 * to work, message creation, the buddy, permit and deny lists with their veto hooks, the
 * keep-alive timer task, buddy groups, chat helpers, and a buddy list file that is saved, reloaded
 * and uploaded to a local HTTP server. Client records each hook call in calls and Gateway records
 * each event and exception in events, and the tests check those lists. connect runs the stub
 * startSession, so no network session is ever opened.
 */
package com.bravirel.jbuddy;

import static org.junit.Assert.*;

import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.messaging.Message2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import org.junit.Test;

public class ClientCoreTest {

    /** What the application administers clients with: it records their events. */
    static class Gateway implements IGateway {
        final List events = Collections.synchronizedList(new LinkedList());

        public void handleEvent(IClient client, String event, Object data) {
            events.add(event);
        }

        public void handleException(Exception error) {
            events.add(error);
        }
    }

    /** A protocol client as the comments of AbstractBuddyConnection ask a caller to write it. */
    static class Client extends AbstractBuddyConnection implements IMsnClient {
        /**
         * The timer thread adds to this list through sendKeepAlive while c5KeepAlive polls it, so
         * the list is synchronized.
         */
        final List calls = Collections.synchronizedList(new LinkedList());
        boolean allow = true;

        Client(IGateway gateway, int protocol) {
            super(gateway, protocol);
            // Sets the inherited name field after the super constructor, so the client has its own
            // user name before any session starts.
            name = "me";
        }

        protected void startSession(String server, int port) throws IOException {
            calls.add("session " + server + ":" + port);
            // Reports the session as up without any network traffic. This is the only session work
            // that connect gets from this stub.
            handleStateChange(true);
        }

        /**
         * Every allow hook returns the one allow flag, so a test vetoes adds and removals together
         * by setting allow to false.
         */
        protected boolean allowAddBuddy(String name, String nick, String group) {
            return allow;
        }

        protected boolean allowAddPermit(String name, String nick, String group) {
            return allow;
        }

        protected boolean allowRemoveBuddy(String name, String group) {
            return allow;
        }

        protected boolean allowPermitModeChange(int mode) {
            // Records each requested mode, which shows that connect applies the permit mode a
            // second time.
            calls.add("permit " + mode);
            return allow;
        }

        public long getInterval() {
            return 10;
        }

        public void sendKeepAlive() {
            calls.add("keep-alive");
        }

        public void endConversation(String name) {
            calls.add("end " + name);
        }

        void disconnect() {
            // As c4ListsWithVetoHooks checks, afterwards the client is neither connected nor
            // online.
            disconnectSession(false);
        }
    }

    @Test
    public void c1FactoryRefusesWithoutLicence() {
        Gateway gateway = new Gateway();
        // With no valid licence, both factory methods return null rather than throwing, even when
        // the gateway is null.
        assertNull(IClientFactory.factory(gateway, 70, "me", "secret"));
        assertNull(IClientFactory.createMessageClient(gateway, new Message2(70)));
        assertNull(IClientFactory.createMessageClient(null, new Message2(70)));
    }

    @Test
    public void c2LicenceIsRefused() {
        assertFalse(IClientFactory.checkLicense());
        // System.out is captured so that the message from showLicenseInfo can be checked, and it
        // is restored in finally so a failing call cannot leave it redirected.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            assertFalse(IClientFactory.useLicense(15001, "licensee", "2030 1 1/00ff"));
            assertFalse(IClientFactory.writeLicense(15001, "licensee", "2030 1 1/00ff"));
            IClientFactory.showLicenseInfo();
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString().contains("No valid licence"));
        // After the refused writeLicense no licence file exists in the home directory, and
        // checkLicense still returns false.
        assertFalse(new File(System.getProperty("user.home"), ".bravirel-licence").exists());
        assertFalse(IClientFactory.checkLicense());
    }

    @Test
    public void c3Messages() throws Exception {
        Client client = new Client(new Gateway(), 30);
        // Type 0 built from RichContent keeps its formatting: getMessage gives the plain text and
        // toXml gives the bold markup. Type 10 built from a plain string also works, while type 3,
        // a null recipient or a null client gives null.
        IMessage message = IMessageFactory.factory(0, client, "friend", new RichContent().setBold(true).append("hi"));
        assertEquals(0, message.getType());
        assertEquals("hi", message.getMessage());
        assertTrue(message.getRichContent().toXml().contains("<b>hi</b>"));
        assertEquals("plain", IMessageFactory.factory(10, client, "friend", "plain").getRichContent().toString());
        assertNull(IMessageFactory.factory(3, client, "friend", "x"));
        assertNull(IMessageFactory.factory(0, client, null, "x"));
        assertNull(IMessageFactory.factory(0, (IClient) null, "friend", "x"));
    }

    @Test
    public void c4ListsWithVetoHooks() throws Exception {
        Gateway gateway = new Gateway();
        Client client = new Client(gateway, 30);
        // The mode set before connect is recorded first. connect then records the session and
        // applies mode 2 again, which gives the three calls in that order.
        assertTrue(client.setPermitMode(2));
        assertTrue(client.connect("127.0.0.1", 5000));
        assertTrue(client.calls.contains("session 127.0.0.1:5000"));
        assertEquals(Arrays.asList(new String[] {"permit 2", "session 127.0.0.1:5000", "permit 2"}), client.calls.subList(0, 3));
        assertTrue(client.addBuddy("alice", "Alice", "friends"));
        // The second add is refused, so "Alice" counts as a duplicate of "alice", and the nick
        // name from the first add is kept.
        assertFalse(client.addBuddy("Alice", "again", "friends"));
        assertTrue(client.addPermit("bob", "", "work"));
        // addDeny is refused even though allow is true. Client overrides no hook for the deny
        // list.
        assertFalse(client.addDeny("eve", "", "x"));
        assertEquals("Alice", client.getBuddyList().getBuddyInGroup("friends", "alice").getNickName());
        // With allow false, both the removal and the addition are vetoed. Once allow is reset, the
        // first removal succeeds and a second finds nothing to remove.
        client.allow = false;
        assertFalse(client.removeBuddy("alice", "friends"));
        assertFalse(client.addBuddy("carol", "", "friends"));
        client.allow = true;
        assertTrue(client.removeBuddy("alice", "friends"));
        assertFalse(client.removeBuddy("alice", "friends"));
        assertEquals(0, client.getBuddyList().getBuddies().length);
        // A name with a space and a capitalised group work as well, and the buddy's screenName
        // property keeps the name as given.
        assertTrue(client.addBuddy("Carol Jones", "CJ", "Friends"));
        assertFalse(client.addBuddy("Carol Jones", "CJ", "Friends"));
        assertEquals("Carol Jones", client.getBuddyList().getBuddyInGroup("Friends", "Carol Jones").getProperty("screenName"));
        assertTrue(client.removeBuddy("Carol Jones", "Friends"));
        Buddy dave = new Buddy(client, "dave");
        // addBuddyToList takes the target list directly, and adding to the permit list passes the
        // allowAddPermit hook.
        assertTrue(client.addBuddyToList(dave, client.getPermitList()));
        // removals from the permit list keep the default veto
        assertFalse(client.removeBuddyFromList(dave, client.getPermitList()));
        client.disconnect();
        assertFalse(client.isConnected());
        assertFalse(client.isOnline());
        // Across connect, all the list edits and disconnect, the gateway saw exactly one event.
        assertEquals(1, gateway.events.size());

        // When startSession throws, connect passes the BindException on to the caller and the
        // client stays disconnected.
        Client taken = new Client(gateway, 30) {
            protected void startSession(String server, int port) throws IOException {
                throw new BindException(port + " is taken");
            }
        };
        try {
            taken.connect("127.0.0.1", 5000);
            fail("connected");
        } catch (BindException expected) {
        }
        assertFalse(taken.isConnected());
    }

    @Test(timeout = 10000)
    public void c5KeepAlive() throws Exception {
        Client client = new Client(new Gateway(), 30);
        // A daemon timer cannot keep the JVM running. The task fires every 5 ms from the start,
        // but the first 50 ms sleep checks that it sends nothing before connect.
        Timer timer = new Timer(true);
        timer.schedule(new KeepAliveTask(client), 0, 5);
        Thread.sleep(50);
        assertFalse(client.calls.contains("keep-alive"));
        client.connect("127.0.0.1", 5000);
        // If no keep-alive ever arrives, only the test's 10-second timeout ends this loop.
        while (!client.calls.contains("keep-alive")) {
            Thread.sleep(5);
        }
        // Cancelling the timer, disconnecting and clearing calls lets the final sleep confirm that
        // no more keep-alives arrive.
        timer.cancel();
        client.disconnect();
        client.calls.clear();
        Thread.sleep(50);
        assertFalse(client.calls.contains("keep-alive"));
    }

    @Test
    public void c6BuddyGroups() {
        BuddyGroup group = new BuddyGroup("friends");
        Buddy alice = new Buddy(10, "alice", "friends");
        group.addBuddy(alice);
        group.addBuddy(new Buddy(10, "bob", "friends"));
        // findBuddy matches "Al Ice" to alice, so lookup here ignores both the capitals and the
        // space. removeBuddy returns the buddy it removed, after which removeBuddyByName finds
        // nothing.
        assertSame(alice, group.findBuddy("Al Ice"));
        assertEquals("friends", group.getGroupName());
        assertSame(alice, group.removeBuddy("alice"));
        assertNull(group.removeBuddyByName("alice"));
        // The group still holds bob yet equals a new, empty group with the same name, so equality
        // does not depend on the members.
        assertEquals(new BuddyGroup("friends"), group);
        group.clearBuddies();
        assertTrue(group.isEmpty());
    }

    @Test
    public void c7ChatUtils() throws Exception {
        Client client = new Client(new Gateway(), 30);
        client.connect("127.0.0.1", 5000);
        client.addBuddy("alice", "Alice", "friends");
        client.addPermit("bob", "Bobby", "work");
        // getBuddyNames lists only the buddy list, not the permit entry. getBuddyNickName also
        // searches the permit list, giving "Bobby", and returns null for an unknown name.
        assertEquals(Arrays.asList(new String[] {"alice"}), Arrays.asList(ChatUtils.getBuddyNames(client.getBuddyList())));
        assertEquals("Alice", ChatUtils.getBuddyNickName(client, "alice"));
        assertEquals("Bobby", ChatUtils.getBuddyNickName(client, "bob"));
        assertNull(ChatUtils.getBuddyNickName(client, "nobody"));
        // the property shown beside the name is hidden
        assertEquals("alice", ChatUtils.getBuddyDisplayName(client.getBuddyList().getBuddies()[0]));
        ChatUtils.endClientConversation(client, "alice");
        assertTrue(client.calls.contains("end alice"));
        // Protocol 30 is known and 80 is not. For a client on protocol 30, usesProtocolGroupB and
        // supportsConference both return false.
        assertTrue(ChatUtils.isKnownProtocol(30));
        assertFalse(ChatUtils.isKnownProtocol(80));
        assertFalse(ChatUtils.usesProtocolGroupB(client));
        assertFalse(ChatUtils.supportsConference(client));
        assertEquals(14, ChatUtils.mapProtocolCode(5, 20));
        // Filtering with 201 removes bold but keeps the colour and all of the text, so toXml
        // contains #ff0000 but no <b>.
        RichContent filtered = ChatUtils.filterRichContent(new int[] {201},
                new RichContent().setBold(true).setColor(0xff0000).append("a").setBold(false).append("b"));
        assertEquals("ab", filtered.toString());
        assertFalse(filtered.toXml().contains("<b>"));
        assertTrue(filtered.toXml().contains("#ff0000"));
        client.disconnect();
    }

    @Test
    public void c8BuddyListFile() throws Exception {
        // A relative path puts the file in the working directory. It is deleted before and after
        // the test so a file left from an earlier run cannot change the loaded count.
        BuddyListFile file = new BuddyListFile("c8-buddies.tmp");
        file.delete();
        try {
            Buddy alice = new Buddy(10, "alice", "friends");
            alice.setDisplayName("Alice");
            file.saveBuddies(Arrays.asList(new Buddy[] {alice, new Buddy(20, "bob", "")}));
            List loaded = file.loadBuddies();
            assertEquals(2, loaded.size());
            // The display name set before saving comes back through getNickName, and each buddy's
            // protocol survives the round trip.
            assertEquals("Alice", ((Buddy) loaded.get(0)).getNickName());
            assertEquals(20, ((Buddy) loaded.get(1)).getProtocol());

            final ByteArrayOutputStream received = new ByteArrayOutputStream();
            // Port 0 lets the system pick a free port. The handler reads the whole request body
            // and returns 200 only for /ok, so both upload outcomes can be tested.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] buffer = new byte[1024];
                    for (int n; (n = exchange.getRequestBody().read(buffer)) != -1;) {
                        received.write(buffer, 0, n);
                    }
                    exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, -1);
                    exchange.close();
                }
            });
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            try {
                file.uploadFile(base + "/ok");
                // The server received exactly as many bytes as the file holds, so uploadFile sends
                // the file contents as the request body.
                assertEquals(file.length(), received.size());
                try {
                    // A 500 reply must make uploadFile throw.
                    file.uploadFile(base + "/fail");
                    fail();
                } catch (Exception expected) {
                }
            } finally {
                server.stop(0);
            }
        } finally {
            file.delete();
        }
    }
}
