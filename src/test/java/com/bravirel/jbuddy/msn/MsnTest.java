/*
 * Checks MsnClient against an ImServer that is created before and closed after each test. It
 * covers file offers between signed-in clients, how a decline and a refused offer are reported,
 * failing token fetch and activity setup, and small helpers for header parsing, status codes,
 * contacts, id tables and styled messages. Gateway keeps the offered file session and any
 * exception in BlockingValue holders that the test waits on. Events lists file session callbacks
 * under a monitor so a test can wait until a given number have arrived. Timed waits keep a missing
 * event from hanging the run.
 */
package com.bravirel.jbuddy.msn;

import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;
import com.bravirel.jbuddy.filetransfer.IFileSessionListener;
import com.bravirel.jbuddy.richcontent.HtmlTextParser;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentSerializer;
import com.bravirel.markup.BlockingValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class MsnTest {

    /**
     * Holds the files that are offered and the inbox they are saved to, fresh for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Clients connect to its getHost and getPort.
     */
    private ImServer server;

    /** Keeps what a client hands its gateway. */
    static class Gateway implements IGateway {
        /**
         * Only the data of a FILE_INVITATION, the offered session, is kept; other gateway events
         * are ignored.
         */
        final BlockingValue offered = new BlockingValue();
        final BlockingValue error = new BlockingValue();

        public void handleEvent(IClient client, String event, Object data) {
            if (event.equals(MsnClient.FILE_INVITATION)) {
                offered.set(data);
            }
        }

        public void handleException(Exception e) {
            error.set(e);
        }
    }

    /** Records the events of a file session. */
    static class Events implements IFileSessionListener {
        /**
         * A raw list guarded by this object's monitor. add and await are both synchronized, and
         * wait releases the monitor so listener threads can add.
         */
        final List names = new ArrayList();

        synchronized void add(String name) {
            names.add(name);
            notifyAll();
        }

        /**
         * Waits up to 10 seconds in 100 ms steps until count names have arrived. On timeout it
         * returns the shorter list instead of failing, and it returns the live list, so a caller's
         * remove changes the record itself.
         */
        synchronized List await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (names.size() < count && System.currentTimeMillis() < end) {
                wait(100);
            }
            return names;
        }

        public void accepted(FileSessionEvent e) { add("accepted"); }
        public void declined(FileSessionEvent e) { add("declined"); }
        public void canceled(FileSessionEvent e) { add("canceled"); }
        public void connected(FileSessionEvent e) { add("connected"); }
        public void couldNotConnect(FileSessionEvent e) { add("couldNotConnect"); }
        public void beginTransfer(FileSessionEvent e) { add("beginTransfer"); }
        public void endTransfer(FileSessionEvent e) { add("endTransfer"); }
        public void lostConnection(FileSessionEvent e) { add("lostConnection"); }
    }

    @Before
    public void startServer() throws IOException {
        server = new ImServer();
    }

    @After
    public void stopServer() throws IOException {
        server.close();
    }

    /**
     * Connects with a fixed password and ignores the boolean that connect returns.
     */
    private MsnClient signIn(Gateway gateway, String name) throws IOException {
        MsnClient client = new MsnClient(gateway, name, "secret word");
        client.connect(server.getHost(), server.getPort());
        return client;
    }

    /**
     * Writes the bytes to a file of that name in the temporary root and returns it.
     */
    private File file(String name, byte[] bytes) throws IOException {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /**
     * The 300000 bytes come from seed 7, so the content is the same on every run.
     */
    @Test(timeout = 30000)
    public void p7FileBetweenTwoClients() throws Exception {
        Gateway bobsGateway = new Gateway();
        MsnClient alice = signIn(new Gateway(), "alice@example.org");
        signIn(bobsGateway, "bob@example.org");
        // A third client with an empty password must still connect, which is checked through
        // connect's return value.
        assertTrue(new MsnClient(new Gateway(), "carol@example.org", "").connect(server.getHost(), server.getPort()));
        byte[] bytes = new byte[300000];
        new Random(7).nextBytes(bytes);

        OutgoingFileSession sending = new OutgoingFileSession(alice, "bob@example.org", file("notes.bin", bytes));
        Events sent = new Events();
        sending.addFileSessionListener(sent);
        // alice's listener is attached before invite(), so her accepted event is not missed.
        sending.invite();

        // The offer reaches bob's gateway as an MsnFileSession; getWithTimeout waits up to 5
        // seconds for it.
        MsnFileSession receiving = (MsnFileSession) bobsGateway.offered.getWithTimeout(5000);
        assertEquals("notes.bin", receiving.getFileName());
        assertEquals("alice@example.org", receiving.getSender());
        File inbox = folder.newFolder("inbox");
        receiving.setSaveToDirectory(inbox);
        Events received = new Events();
        receiving.addFileSessionListener(received);
        receiving.accept();

        // the transfer starts as the connection is reported: "connected" may come at any point after "accepted"
        List events = received.await(4);
        // await(4) waits for accepted, connected, beginTransfer and endTransfer. connected is
        // removed wherever it landed so the other three can be checked in order.
        assertTrue(events.remove("connected"));
        assertEquals("[accepted, beginTransfer, endTransfer]", events.toString());
        events = sent.await(4);
        assertTrue(events.remove("connected"));
        assertEquals("[accepted, beginTransfer, endTransfer]", events.toString());
        // The saved file keeps the offered name notes.bin, and both sides report progress of all
        // 300000 bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(inbox, "notes.bin").toPath()));
        assertEquals(bytes.length, receiving.getCurrentFileProgress());
        assertEquals(bytes.length, sending.getCurrentFileProgress());
    }

    @Test
    public void declinedInvitationReachesTheSender() throws Exception {
        Gateway bobsGateway = new Gateway();
        MsnClient alice = signIn(new Gateway(), "alice");
        signIn(bobsGateway, "bob");
        OutgoingFileSession sending = new OutgoingFileSession(alice, "bob", file("a.txt", new byte[] {1, 2}));
        Events sent = new Events();
        sending.addFileSessionListener(sent);
        sending.invite();

        ((MsnFileSession) bobsGateway.offered.getWithTimeout(5000)).decline("busy");
        // One event is awaited, and the sender's list must hold only declined.
        assertEquals("[declined]", sent.await(1).toString());
    }

    @Test
    public void invitationToAnAbsentUserIsRefused() throws Exception {
        Gateway alicesGateway = new Gateway();
        MsnClient alice = signIn(alicesGateway, "alice");
        // invite() itself does not throw here; the refusal reaches alice's gateway afterwards as
        // an exception whose message is the code followed by the user.
        new OutgoingFileSession(alice, "nobody", file("a.txt", new byte[] {1})).invite();
        // the status texts are hidden: only the code and the user remain
        assertEquals("500 nobody", ((Exception) alicesGateway.error.getWithTimeout(5000)).getMessage());
    }

    @Test
    public void p4TokenFetchStopsAtHiddenHosts() throws Exception {
        MsnClient client = new MsnClient(new Gateway(), "alice", "secret");
        try {
            // fetchToken must throw IOException; returning any token fails the test.
            new AuthTokenFetcher(client).fetchToken("policy");
            fail("no host to ask");
        } catch (IOException e) {
            // the host URLs are hidden: no URL can be opened
        }
    }

    @Test
    public void p5HeaderParameters() throws Exception {
        // The command is taken before the first space and comma-separated key=value pairs after
        // it. Quotes are kept, %2B and %3D are decoded and + stays, so 't=5a%2Bx+y%3D%3D' becomes
        // 't=5a+x+y==', and a bare key such as secure gives null.
        KeyValueHeader header = KeyValueHeader.parse(
            "Auth1.0 status=success,from-server='t=5a%2Bx+y%3D%3D',ru=http://host.example/ret,secure");
        assertEquals("Auth1.0", header.getCommand());
        assertEquals("success", header.getParam("status"));
        assertEquals("'t=5a+x+y=='", header.getParam("from-server"));
        assertEquals("http://host.example/ret", header.getParam("ru"));
        assertNull(header.getParam("secure"));
        // NameValuePair lower-cases its name, so Status comes back as status.
        assertEquals("status", new NameValuePair("Status", "success").getName());
    }

    @Test
    public void p6ActivitiesStopAtHiddenListenerNames() throws Exception {
        MsnClient client = new MsnClient(new Gateway(), "alice", "secret");
        try {
            // The expected failure is a NoClassDefFoundError, an Error rather than an exception,
            // caught by its type.
            client.getActivityService();
            fail("the listener class name is hidden");
        } catch (NoClassDefFoundError e) {
            // MsnActivityServiceImpl.java:44
        }
        // A listening socket on a free port gives createActivitySession somewhere to connect, and
        // finally closes it either way.
        ServerSocket peer = new ServerSocket(0);
        try {
            client.createActivitySession("localhost", peer.getLocalPort(), "bob");
            fail("the listener class name is hidden");
        } catch (NoClassDefFoundError e) {
            // MsnActivitySessionImpl.java:47
        } finally {
            peer.close();
        }
    }

    @Test
    public void p8StatusCodesContactsIdsAndStyles() throws Exception {
        // An unknown name maps to -1, and describing code 404 returns the number as text.
        assertEquals(-1, MsnStatusCodes.lookupCode("unknown"));
        assertEquals("404", MsnStatusCodes.describeCode(404));

        MsnContact contact = new MsnContact("alice", "example.org", "Alice");
        // A new contact's status is the empty string, and removing a tag leaves only the other
        // one.
        assertEquals("", contact.getStatus());
        contact.addTag("friends");
        contact.addTag("work");
        contact.removeTag("work");
        assertEquals("[friends]", contact.getTags().toString());

        // The table stores Slot objects by id and rejects any other type with
        // IllegalArgumentException.
        TypedIdTable table = new TypedIdTable();
        Slot slot = new Slot(42);
        table.add(slot);
        assertSame(slot, table.getById(42));
        try {
            table.add("no slot");
            fail("only slots");
        } catch (IllegalArgumentException e) {
            // the message is hidden
        }

        MsnStyledMessage sent = new MsnStyledMessage();
        // 0xFF0000 is the red-only RGB value. After appendStyle, the style holds the bold, color
        // and font that were set on the rich content.
        sent.setRichContent(new RichContent().setBold(true).setColor(0xFF0000).setFont("Serif").append("hello"));
        sent.appendStyle();
        assertTrue(sent.getStyle().isBold());
        assertEquals(0xFF0000, sent.getStyle().getColor());
        assertEquals("Serif", sent.getStyle().getFont());

        MsnStyledMessage received = new MsnStyledMessage();
        received.setRichContent(new RichContent().append("hi"));
        // The second message is first serialized holding only the plain text. It is then given the
        // first message's style and parsed back into rich content.
        received.writeTo(RichContentSerializer.getInstance());
        received.setStyle(sent.getStyle());
        received.parseEntry(HtmlTextParser.getInstance());
        // the message's text comes first; what follows it takes the style
        RichContent styled = new RichContent().append("hi").setBold(true).setColor(0xFF0000).setFont("Serif");
        // Both sides get " there" appended, so RichContent's equals checks that the style carries
        // on to text added after parsing.
        assertEquals(styled.append(" there"), received.getRichContent().append(" there"));
    }
}
