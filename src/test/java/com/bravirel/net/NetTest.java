/*
 * Tests the net package. It covers a file download between a FileDownloader and a SessionState
 * peer over a loopback socket pair, and round trips of stored entries, records and item lists. It
 * also covers registries keyed by normalized names with an EventRouter, the Message2 codec in its
 * modes, and Utils helpers. Each round trip writes with PacketWriter, builds a new object from a
 * ByteReader over those bytes, and compares fields. Name normalization drops spaces and case, as
 * "Some Body", " SOMEBODY" and "p al" show.
 */
package com.bravirel.net;

import static org.junit.Assert.*;

import com.bravirel.archive.BaseRecordProperty;
import com.bravirel.archive.ByteReader;
import com.bravirel.archive.Entry;
import com.bravirel.archive.Item;
import com.bravirel.archive.PacketWriter;
import com.bravirel.archive.TaggedBytes;
import com.bravirel.archive.TaggedElement;
import com.bravirel.archive.SessionState;
import com.bravirel.archive.SessionStateListener;
import com.bravirel.markup.ObjectWrapper;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 20000)
    public void a5DownloadFromPeer() throws Exception {
        // 555 bytes, each its index cast to byte, so the pattern wraps after 256 and a shifted or
        // truncated copy fails the comparison.
        final byte[] data = new byte[555];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File file = new File(tmp.newFolder("offer"), "notes.txt");
        Files.write(file.toPath(), data);
        // The single accept gives one connected pair; the listening socket is closed once it has
        // served that.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket near = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        final Socket far = server.accept();
        server.close();
        final FileDownloader downloader = new FileDownloader();
        downloader.setDirectory(tmp.getRoot());
        // The downloader is pointed at the offered file's path, and the copy is expected under the
        // temp root with the same file name.
        downloader.setTarget(file.getPath());
        downloader.addListener(new SessionStateListener() {
            public void transferOffered(ObjectWrapper event) {
                // Writing is enabled only when the offered size is 555, so the data is written
                // only if the peer reports the right size.
                downloader.setWriteEnabled(((FileDownloader) event.getValue()).getFileSize() == data.length);
            }
            public void transferStarted(ObjectWrapper event) {}
            public void transferFinished(ObjectWrapper event) {}
            public void onSync(ObjectWrapper event) {}
            public void onPing(ObjectWrapper event) {}
            public void onClose(ObjectWrapper event) {}
        });
        Thread peer = new Thread() {
            public void run() {
                try {
                    // The far end runs on its own thread so both sides of the socket can work at
                    // once; the result is judged by the assertions, not by this exception.
                    new SessionState(1, true).attach(far);
                } catch (IOException e) {
                }
            }
        };
        peer.start();
        downloader.attach(near);
        while (!downloader.isFinished()) Thread.sleep(20);
        assertEquals(data.length, downloader.getReceived());
        assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "notes.txt").toPath()));
    }

    @Test
    public void a3StoredEntriesAndRecordsRoundTrip() throws Exception {
        com.bravirel.archive.Session list = new com.bravirel.archive.Session();
        Query group = new Query(list, "Friends");
        Session buddy = new Session(group, list, "Some Body");
        buddy.setTitle("Pal");
        buddy.setEnabled(true);
        PacketWriter w = new PacketWriter();
        buddy.writeTo(w);
        // Reading back takes the same group and list; the group id found is the group's scope.
        Session back = new Session(group, list, new BaseRecordProperty(new ByteReader(w.toByteArray())));
        assertEquals("Some Body", back.getValue());
        assertEquals("Pal", back.getTitle());
        assertTrue(back.isEnabled());
        assertEquals(group.getScope(), back.getGroupId());
        back.setEnabled(false);
        assertFalse(back.isEnabled());

        Record record = new Record();
        record.setType(0x102);
        record.setHeight(5);
        record.setName("room");
        record.setWidth(640);
        record.setAngle(9);
        w = new PacketWriter();
        record.writeTo(w);
        Record recordBack = new Record(new ByteReader(w.toByteArray()));
        assertEquals(0x102, recordBack.getType());
        assertEquals(5, recordBack.getHeight());
        assertEquals("room", recordBack.getName());
        assertEquals(640, recordBack.getWidth());
        assertEquals(9, recordBack.getAngle());

        // The first item comes from the constructor and the second is added; joinItems
        // concatenates without a separator, hence the trailing space in "one ".
        ItemList2 items = new ItemList2("one ");
        items.addItem(new Entry("two"));
        w = new PacketWriter();
        items.write(w);
        assertEquals("one two", new ItemList2(new ByteReader(w.toByteArray())).joinItems());

        w = new PacketWriter();
        // A packet built by hand: a length-prefixed name, two shorts, then two tagged values with
        // tags 1 and 6.
        w.writeByteLengthStringDefault("Some Body");
        w.writeShort(40);
        w.writeShort(2);
        new TaggedBytes(1, 0x400).writeTo(w);
        new TaggedBytes(6, 3).writeTo(w);
        ItemInfo info = new ItemInfo(new ByteReader(w.toByteArray()));
        assertEquals("somebody", info.getNormalizedName());
        // A rating of 4.0 is what ItemInfo derives from the shorts 40 and 2.
        assertEquals(4.0f, info.getRating(), 0.001);
        // The value 0x400 under tag 1 sets the flag bit 1024, and the value 3 under tag 6 is the
        // location.
        assertTrue(info.hasFlag(ItemInfo.FLAG_BIT_1024));
        assertEquals(3, info.getLocation().getValue());

        // NameVersion equality uses the normalized name and the version, so a different version
        // makes them unequal.
        assertEquals(new NameVersion("Some Body", 3), new NameVersion("somebody", 3));
        assertFalse(new NameVersion("Some Body", 3).equals(new NameVersion("somebody", 4)));
    }

    @Test
    public void a7RegistriesOfNormalizedNames() {
        com.bravirel.archive.Session list = new com.bravirel.archive.Session();
        NameRegistry names = new NameRegistry(list);
        TaggedElement denied = names.createEntry("Some Body");
        // A name that normalizes to an existing key is refused with null, and lookup by the
        // normalized form returns the first entry.
        assertNull(names.createEntry(" SOMEBODY"));
        assertSame(denied, names.get("somebody"));
        IdRegistry ids = new IdRegistry(list);
        Item permitted = ids.createEntry("Pal");
        // IdRegistry normalizes for contains and remove too, and remove returns the entry it
        // removed.
        assertTrue(ids.contains("p al"));
        assertEquals(1, ids.getAll().size());
        assertSame(permitted, ids.remove("PAL"));
        assertEquals(0, ids.size());

        // a stored-list event runs the callback registered for the entry's name
        Connection2 connection = new Connection2(list);
        connection.registry.getMessageFilters().createEntry("Some Body");
        final List seen = new ArrayList();
        EventRouter router = new EventRouter(connection);
        router.addFilter("somebody", new Callback() {
            public void handle(Connection2 c, BaseRecordProperty entry, Context2 context) {
                // The callback receives the stored entry, not the event's record: the value is
                // "Some Body" although the event said "SomeBody".
                seen.add(((TaggedElement) entry).getValue() + "@" + context.getSource());
            }
        });
        router.onEvent(new BaseRecordProperty("SomeBody", 0, 1, 3), new Context2("event"));
        // Only the first event reaches the callback; the two events differ in the last constructor
        // number, 3 against 14.
        router.onEvent(new BaseRecordProperty("Some Body", 0, 1, 14), new Context2("ignored"));
        assertEquals(1, seen.size());
        assertEquals("Some Body@event", seen.get(0));
    }

    @Test
    public void a9PeerPacketsRoundTrip() throws Exception {
        Message2[] sent = {new NoneMessage(), new FlagMessage(true), new IntMessage(-5), new LongMessage(1L << 40),
            new FloatMessage(2.5f), new StringMessage("hi there"), new BytesMessage(new byte[] {1, 2, 3})};
        for (int i = 0; i < sent.length; i++) {
            // Every message type must decode in MODE_ONE to the same class and re-encode to
            // identical bytes.
            Message2 back = Message2.read(new ByteReader(sent[i].toByteArray()), Message2.MODE_ONE, true);
            assertEquals(sent[i].getClass(), back.getClass());
            assertArrayEquals(sent[i].toByteArray(), back.toByteArray());
        }
        // MODE_TWO has its own long and int types; mode 0 with false reads the plain raw and flag
        // types.
        assertEquals(1L << 40, ((ModeTwoLongMessage) Message2.read(new ByteReader(new ModeTwoLongMessage(1L << 40).toByteArray()), Message2.MODE_TWO, true)).getValue());
        assertEquals(77, ((ModeTwoIntMessage) Message2.read(new ByteReader(new ModeTwoIntMessage(77).toByteArray()), Message2.MODE_TWO, true)).getValue());
        assertArrayEquals(new byte[] {4}, ((PlainRawMessage) Message2.read(new ByteReader(new PlainRawMessage(new byte[] {4}).toByteArray()), 0, false)).getValue());
        assertTrue(((PlainFlagMessage) Message2.read(new ByteReader(new PlainFlagMessage(true).toByteArray()), 0, false)).getValue());
        // A string packet in MODE_TWO and a flag packet in MODE_THREE are both refused with
        // IOException.
        byte[][] refused = {new StringMessage("x").toByteArray(), new FlagMessage(true).toByteArray()};
        int[] modes = {Message2.MODE_TWO, Message2.MODE_THREE};
        for (int i = 0; i < refused.length; i++) {
            try {
                Message2.read(new ByteReader(refused[i]), modes[i], true);
                fail();
            } catch (java.io.IOException expected) {
            }
        }
    }

    @Test
    public void utilsMaskAndSplit() {
        // With true the mask bits are set (0x0b | 0x04 = 0x0f); with false they are cleared (0x0f
        // & ~0x04 = 0x0b).
        assertEquals(0x0f, Utils.applyMask(0x0b, 0x04, true));
        assertEquals(0x0b, Utils.applyMask(0x0f, 0x04, false));
        // Adjacent separators give an empty string between them.
        assertArrayEquals(new String[] {"a", "", "b"}, Utils.split("a::b", ':'));
        assertEquals("1.2.3.4", Utils.formatAddress(new byte[] {1, 2, 3, 4}));
    }
}
