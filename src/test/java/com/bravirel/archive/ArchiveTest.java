/*
 * JUnit 4 tests of the archive package's codecs and transfer sessions. Codec tests write an object
 * with PacketWriter, read it back through the matching ByteReader constructor and compare fields.
 * Session tests join two real loopback sockets from pair() and attach one side to each. They then
 * poll a finished flag or a recorded event list, under a bounded wait or a test timeout. Files
 * live under a TemporaryFolder rule, and the data comes from seeded generators, so every run uses
 * the same bytes.
 */
package com.bravirel.archive;

import static org.junit.Assert.*;

import com.bravirel.markup.ObjectWrapper;
import com.bravirel.markup.Worker;
import com.bravirel.transport.DefaultConfig;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveTest {
    /**
     * The rule gives each test fresh directories and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] bytesOf(int seed, int length) {
        byte[] data = new byte[length];
        // A fixed seed yields the same bytes on every run, and different seeds keep the files
        // apart.
        new Random(seed).nextBytes(data);
        return data;
    }

    private static File write(File file, byte[] data) throws IOException {
        // Parent directories are created so nested paths such as sub/beta.bin can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    private static void waitFor(BaseCache a, BaseCache b) throws InterruptedException {
        // Polls every 50 ms at most 200 times, about 10 s in all, and never fails by itself; the
        // assertions that follow show whether the transfer ended.
        for (int i = 0; i < 200 && (a.isRunning() || b.isRunning()); i++) Thread.sleep(50);
    }

    /** Accepts a peer on loopback: {client, server} sockets. */
    private static Socket[] pair() throws IOException {
        // Port 0 picks a free port, and the backlog of 1 holds the client's connection until
        // accept takes it. Closing the server afterwards leaves the accepted pair connected.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        Socket accepted = server.accept();
        server.close();
        return new Socket[] {client, accepted};
    }

    @Test
    public void a3RecordsRoundTrip() throws Exception {
        // Each codec below is filled, written, read back and compared field by field.
        RecordEntry entry = new RecordEntry(2, Descriptor.DEFAULT);
        // A non-ASCII name checks that text keeps its characters through encoding.
        entry.setName("caf\u00e9 list");
        entry.setKey(new byte[] {1, 2, 3});
        entry.setPort(4443);
        entry.setLevel(2);
        entry.setPayload(new byte[] {9, 8});
        entry.setComment("see you");
        entry.setActive(true);
        PacketWriter w = new PacketWriter();
        entry.writeTo(w);
        RecordEntry back = new RecordEntry(new ByteReader(w.toByteArray()));
        assertEquals("caf\u00e9 list", back.getName());
        assertArrayEquals(new byte[] {1, 2, 3}, back.getKey());
        assertEquals(4443, back.getPort());
        assertEquals(2, back.getLevel());
        assertArrayEquals(new byte[] {9, 8}, back.getPayload());
        assertEquals("see you", back.getComment());
        assertEquals(Descriptor.DEFAULT, back.getMetadata());
        assertTrue(back.isActive());
        // a comment without payload, and a hash read in, are written again
        RecordEntry noted = new RecordEntry(2, Descriptor.DEFAULT);
        noted.setComment("note");
        w = new PacketWriter();
        noted.writeTo(w);
        // A tagged value 4 placed after the record is read in as its hash. Writing the read record
        // again and reading that back must keep both the comment and the hash {5}.
        new TaggedBytes(4, new byte[] {5}).writeTo(w);
        RecordEntry read = new RecordEntry(new ByteReader(w.toByteArray()));
        w = new PacketWriter();
        read.writeTo(w);
        back = new RecordEntry(new ByteReader(w.toByteArray()));
        assertEquals("note", back.getComment());
        assertArrayEquals(new byte[] {5}, back.getHash());

        // joinEntries appends the entries to the prefix: "hello " + "wörld".
        ItemList2 list = new ItemList2("hello ");
        list.addEntry(new Entry("w\u00f6rld"));
        w = new PacketWriter();
        list.writeTo(w);
        assertEquals("hello w\u00f6rld", new ItemList2(new ByteReader(w.toByteArray())).joinEntries());

        ChannelInfo channel = new ChannelInfo();
        channel.setChannelId(300);
        channel.setVolume(7);
        channel.setName("lobby");
        channel.setPan(1);
        channel.setRate(200);
        channel.setPriority(128);
        w = new PacketWriter();
        channel.writeTo(w);
        byte[] wire = w.toByteArray();
        // The volume is checked at byte offset 2 of the wire form, not only after reading back.
        assertEquals(7, wire[2]);
        ChannelInfo channelBack = new ChannelInfo(new ByteReader(wire));
        assertEquals(300, channelBack.getChannelId());
        assertEquals(7, channelBack.getVolume());
        assertEquals(200, channelBack.getRate());
        assertEquals("lobby", channelBack.getName());
        assertEquals(128, channelBack.getPriority());

        FileHeader header = new FileHeader();
        header.setPath("/srv/a");
        header.setTitle("title");
        header.setPages(12);
        header.setEnabled(true);
        w = new PacketWriter();
        header.writeTo(w);
        FileHeader headerBack = new FileHeader(new ByteReader(w.toByteArray()));
        assertEquals("/srv/a", headerBack.getPath());
        assertEquals("title", headerBack.getTitle());
        assertEquals(12, headerBack.getPages());
        // setEnabled(true) is read back through isConnectable.
        assertTrue(headerBack.isConnectable());

        byte[] body = {5, 6, 7};
        Envelope2 envelope = new Envelope2(new RecordHeader(4), new OctetStringElement(new RecordHeader(3), body));
        // Round trip through toBytes and the byte-array constructor.
        Envelope2 envelopeBack = new Envelope2(envelope.toBytes());
        assertArrayEquals(body, ((OctetStringElement) envelopeBack.getBody()).getBytes());

        Color color = new Color(200, 100, 250);
        w = new PacketWriter();
        color.writeTo(w);
        assertEquals(200, new Color(new ByteReader(w.toByteArray())).getRed());

        ItemList items = new ItemList();
        items.addItem(new KeyValue("k1", "v1"));
        items.addItem(new KeyValue("k2", "v2"));
        w = new PacketWriter();
        new Preamble(items).writeTo(w);
        // The item list read back must equal the written one, order included.
        Preamble preamble = new Preamble(null, new Record("", ""), new ByteReader(w.toByteArray()));
        assertEquals(items.getItems(), preamble.getHeader().getItems());

        SequenceElement sequence = new SequenceElement();
        sequence.addItem(new Frame(19));
        w = new PacketWriter();
        // A zero byte is written before the encoded sequence, and the reading constructor gets the
        // whole buffer, that byte included.
        w.writeByte(0);
        sequence.encode(w);
        assertEquals(19, ((Frame) new SequenceElement(new ByteReader(w.toByteArray())).getItems().get(0)).getFamily());

        // user info: name, rating, then four tagged values
        w = new PacketWriter();
        w.writeByteLengthStringDefault("Some Body");
        // A rating of 25 reads back as 2.5f.
        w.writeShort(25);
        // The count 4 matches the four tagged values written after it.
        w.writeShort(4);
        // Tag 1 with value 0x20 shows up as FLAG_32.
        new TaggedBytes(1, 0x20).writeTo(w);
        // Tag 13 with 32 zero bytes reads back as two records.
        new TaggedBytes(13, new byte[32]).writeTo(w);
        PacketWriter ext = new PacketWriter();
        ext.writeShortLengthStringTerminated("/pub/x", false);
        // Tag 12 wraps a short-length string that becomes the extensions' target.
        new TaggedBytes(12, ext.toByteArray()).writeTo(w);
        PacketWriter sub = new PacketWriter();
        // Tag 29 holds a short 2, a zero byte and a length-prefixed string, read back as the
        // source info text "away".
        sub.writeShort(2);
        sub.writeByte(0);
        PacketWriter text = new PacketWriter();
        text.writeShortLengthStringTerminated("away", false);
        sub.writeShortLengthBytes(text.toByteArray());
        new TaggedBytes(29, sub.toByteArray()).writeTo(w);
        TrackInfo info = new TrackInfo(new ByteReader(w.toByteArray()));
        assertEquals("Some Body", info.getRawName());
        // The display name drops case and spaces: "Some Body" becomes "somebody".
        assertEquals("somebody", info.getDisplayName());
        assertEquals(2.5f, info.getRating(), 0.001);
        assertTrue(info.hasFlag(TrackInfo.FLAG_32));
        assertEquals(2, info.getRecords().length);
        assertEquals("/pub/x", info.getExtensions().getTarget());
        assertEquals("away", info.getSourceInfo().getText());
    }

    @Test
    public void byteOrderStringsAndTags() throws Exception {
        PacketWriter w = new PacketWriter();
        // Writing starts big-endian: 0x1234 gives 0x12, 0x34.
        w.writeShort(0x1234);
        // The switch affects only later writes, so the int comes out as 4, 3, 2, 1.
        w.useLittleEndian();
        w.writeInt(0x01020304);
        // The length 3, written little-endian as 3, 0, counts the trailing zero after 'a', 'b'.
        w.writeShortLengthStringTerminated("ab", true);
        assertArrayEquals(new byte[] {0x12, 0x34, 4, 3, 2, 1, 3, 0, 'a', 'b', 0}, w.toByteArray());
        ByteReader r = new ByteReader(w.toByteArray());
        assertEquals(0x1234, r.readShort());
        // The reader must switch at the same point as the writer to read the int back.
        r.useLittleEndian();
        assertEquals(0x01020304, r.readInt());
        assertEquals("ab", r.readShortLengthStringTerminated(true));
        try {
            // All 11 bytes are used up, so one more read must throw IOException.
            r.readByte();
            fail();
        } catch (IOException expected) {
        }

        TagMap tags = new TagMap();
        // A short stored under tag 8 reads back as the int 513; the missing tag 9 gives 0 and
        // null.
        tags.put(new TaggedBytes(8, (short) 513));
        assertEquals(513, tags.getInt(8));
        assertEquals(0, tags.getInt(9));
        assertNull(tags.getString(9));
        // Four bytes {0,0,0,4} give 4, read big-endian; three bytes give 0.
        assertEquals(4, new TaggedBytes(1, new byte[] {0, 0, 0, 4}).intValue());
        assertEquals(0, new TaggedBytes(1, new byte[3]).intValue());
    }

    @Test
    public void a4TreeSentAndHalfFileResumed() throws Exception {
        File src = tmp.newFolder("src");
        File dst = tmp.newFolder("dst");
        byte[] alpha = bytesOf(1, 3000);
        byte[] beta = bytesOf(2, 20001);
        write(new File(src, "alpha.txt"), alpha);
        // The nested directory checks that subdirectories are recreated at the destination.
        write(new File(src, "sub" + File.separator + "beta.bin"), beta);
        send(src, dst);
        assertArrayEquals(alpha, read(new File(dst, "alpha.txt")));
        assertArrayEquals(beta, read(new File(dst, "sub/beta.bin")));

        RandomAccessFile half = new RandomAccessFile(new File(dst, "sub/beta.bin"), "rw");
        // Cutting the copy to 10000 of its 20001 bytes leaves a half file; the second send must
        // restore it fully and leave alpha.txt unchanged.
        half.setLength(10000);
        half.close();
        send(src, dst);
        assertArrayEquals(beta, read(new File(dst, "sub/beta.bin")));
        assertArrayEquals(alpha, read(new File(dst, "alpha.txt")));
    }

    private static void send(File src, File dst) throws Exception {
        Socket[] sockets = pair();
        // The cache writes into dst through the client socket, and the source serves src through
        // the accepted one.
        DiskCache cache = new DiskCache(0);
        cache.setCacheDir(dst);
        FileSource source = new FileSource(0, src);
        cache.connect(sockets[0]);
        source.connect(sockets[1]);
        waitFor(cache, source);
    }

    @Test
    public void diskCacheKeepsToItsDirectory() throws Exception {
        File dst = tmp.newFolder("dst");
        DiskCache cache = new DiskCache(0);
        // A new cache starts at the canonical root of the file system.
        assertEquals(new File(File.separator).getCanonicalFile(), cache.getCacheDir());
        cache.setCacheDir(new File(dst, "."));
        // "dst/." is stored in canonical form as dst itself.
        assertEquals(dst.getCanonicalFile(), cache.getCacheDir());
        try {
            // A directory that does not exist is refused with IOException.
            cache.setCacheDir(new File(dst, "missing"));
            fail();
        } catch (IOException expected) {
        }
        // a peer that offers a path outside the directory gets nothing written
        File src = tmp.newFolder("evil");
        write(new File(src, "x"), new byte[] {1});
        Socket[] sockets = pair();
        cache.connect(sockets[0]);
        FileSource source = new FileSource(0, new File(src, "x")) {
            // The overridden loadRoot sends a hand-built offer whose path climbs out with ".."
            // instead of listing the real file.
            protected void loadRoot() throws IOException {
                Progress offer = new Progress();
                offer.operation = 257;
                offer.fileSize = 1;
                offer.setPath(".." + File.separator + "outside");
                send(offer);
                reset();
            }
        };
        source.connect(sockets[1]);
        waitFor(cache, source);
        // Nothing may appear beside dst, where "../outside" would point.
        assertFalse(new File(dst.getParentFile(), "outside").exists());
    }

    @Test(timeout = 20000)
    public void a5DownloadBetweenPeers() throws Exception {
        byte[] data = bytesOf(3, 1234);
        File file = write(new File(tmp.newFolder("offer"), "report.bin"), data);
        File into = tmp.newFolder("into");
        final Socket[] sockets = pair();
        final SessionState sender = new SessionState(1, true);
        final FileDownloader downloader = new FileDownloader();
        downloader.setDirectory(into);
        downloader.setLabel(file.getPath());
        final List events = new ArrayList();
        // Activating the download as soon as it is offered lets it run, so the events are exactly
        // offered, started, finished.
        downloader.addListener(new Recorder(events) {
            public void transferOffered(ObjectWrapper event) {
                super.transferOffered(event);
                downloader.setActive(true);
            }
        });
        Thread peer = new Thread() {
            // The sender attaches on its own thread so both ends run at once; an IOException there
            // is swallowed and shows up only as the 20 s timeout.
            public void run() {
                try {
                    sender.attach(sockets[1]);
                } catch (IOException e) {
                }
            }
        };
        peer.start();
        downloader.attach(sockets[0]);
        while (!downloader.isFinished()) Thread.sleep(20);
        assertArrayEquals(data, read(new File(into, "report.bin")));
        // The reported size equals the 1234 bytes written.
        assertEquals(1234, downloader.getSize());
        assertEquals(Arrays.asList(new Object[] {"offered", "started", "finished"}), events);
    }

    @Test(timeout = 20000)
    public void controlSessionCarriesCommands() throws Exception {
        Socket[] sockets = pair();
        final ControlFrame near = new ControlFrame(true);
        final ControlFrame far = new ControlFrame(false);
        final List events = new ArrayList();
        far.addListener(new Recorder(events));
        final Socket farSocket = sockets[1];
        Thread peer = new Thread() {
            public void run() {
                try {
                    far.attach(farSocket);
                } catch (IOException e) {
                }
            }
        };
        peer.start();
        near.attach(sockets[0]);
        // join waits until the far side's attach has returned before any command is sent.
        peer.join();
        near.sendPing(new OctetStringElement(new RecordHeader(3), new byte[] {1}));
        near.sendClose(new OctetStringElement(new RecordHeader(3), new byte[] {2}));
        near.sendClose(new OctetStringElement(new RecordHeader(3), new byte[] {3}));
        while (events.size() < 3) Thread.sleep(20);
        // The recorder logs header lengths: 0 for the ping, then 254 and 253 for the two closes.
        assertEquals(Arrays.asList(new Object[] {"ping 0", "close 254", "close 253"}), events);
        assertEquals(13, new ChunkMessage("a.txt").getTypeCode());
    }

    @Test(timeout = 30000)
    public void a6InvitationAcceptedAndReceived() throws Exception {
        final List submitted = new ArrayList();
        // The store records submitted packets, so the test can count them.
        RelayService relay = new RelayService(new TransferStore() {
            public void submit(TransferPacket packet) {
                submitted.add(packet);
            }
        });
        // DefaultConfig gives the context plain sockets.
        ClientContext context = new ClientContext(relay, new DefaultConfig());
        byte[] data = bytesOf(4, 777);
        File file = write(new File(tmp.newFolder("peer"), "song.ogg"), data);
        File into = tmp.newFolder("mine");
        RecordEntry token = new RecordEntry(2, Descriptor.DEFAULT);
        token.setKey(new byte[] {7});
        Transfer transfer = new Transfer(context, 7, new TransferRequest("friend", file.getPath()), channelPacket(), token);
        transfer.setTargetDir(into);
        transfer.resume();
        // The first resume submits exactly one packet, with mode 0.
        assertEquals(1, submitted.size());
        assertEquals(0, ((TransferPacket) submitted.get(0)).getMode());
        try {
            // A second resume of the same transfer must throw IOException.
            transfer.resume();
            fail();
        } catch (IOException expected) {
        }

        // the peer connects to the socket this side listens on, and serves the file
        context.putExtensions(7, new Extensions(file.getPath()));
        final List accepted = new ArrayList();
        transfer.addListener(new AcceptListener() {
            public void onAccepted(ObjectWrapper event) {
                accepted.add(event.getValue());
            }

            public void onAcceptFailed(ObjectWrapper event) {
            }
        });
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final SocketSession session = new SocketSession(transfer);
        // The session listens on the server socket, and Worker.process runs it on its own thread.
        session.listen(server, false);
        Thread listening = new Thread() {
            public void run() {
                Worker.process(session);
            }
        };
        listening.start();
        final SessionState peer = new SessionState(1, true);
        // A serving SessionState connects in, which completes the transfer into the target
        // directory.
        peer.attach(new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()));
        while (!transfer.isComplete()) Thread.sleep(20);
        assertArrayEquals(data, read(transfer.getLocalFile()));
        // The accept listener hears exactly once, with the transfer itself as the value.
        assertEquals(Arrays.asList(new Object[] {transfer}), accepted);
        assertEquals(777, transfer.getTotal());
        // After all 777 bytes, progress reads 100.
        assertEquals(100, transfer.getProgress());
        server.close();

        // this side connects out to the peer, which listens and serves the file
        Transfer out = new Transfer(context, 9, new TransferRequest("friend", file.getPath()), channelPacket(), token);
        out.setTargetDir(tmp.newFolder("out"));
        context.putExtensions(9, new Extensions(file.getPath()));
        final ServerSocket listening2 = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    new SessionState(1, true).attach(listening2.accept());
                } catch (IOException e) {
                }
            }
        }.start();
        // Here this side connects out, and connect reports true for the known id 9.
        assertTrue(context.connect(9, "127.0.0.1", listening2.getLocalPort()));
        while (!out.isComplete()) Thread.sleep(20);
        assertArrayEquals(data, read(out.getLocalFile()));
        listening2.close();

        Transfer declined = new Transfer(context, 8, new TransferRequest("friend", "x"), channelPacket(), new TransferStore() {
            public void submit(TransferPacket packet) {
                submitted.add(packet);
            }
        });
        // Id 8 is withdrawn from the relay before the resume, so resumeFrom throws. The submitted
        // count stays at 1, so this transfer's own store got nothing.
        relay.withdraw(8);
        try {
            declined.resumeFrom(into.getPath());
            fail();
        } catch (IOException expected) {
        }
        assertEquals(1, submitted.size());

        Transfer cancelled = new Transfer(context, 11, new TransferRequest("friend", "x"), channelPacket(), token);
        cancelled.cancel();
        // connect for the cancelled id 11 returns false.
        assertFalse(context.connect(11, "127.0.0.1", 1));
    }

    /**
     * Hand-built packet of type 0x0e with a short 1 and an int 55; Packet.create must make a
     * TransferPacket or the cast throws.
     */
    private static TransferPacket channelPacket() throws IOException {
        PacketWriter w = new PacketWriter();
        new RecordHeader(0x0e).writeTo(w);
        w.writeShort(1);
        w.writeInt(55);
        return (TransferPacket) Packet.create(new ByteReader(w.toByteArray()));
    }

    @Test
    public void a7LockedNamesInRegistries() {
        Session session = new Session();
        NameRegistry names = new NameRegistry(session);
        TaggedElement friend = names.create("Some Body");
        // Names ignore case and spaces, so "somebody" clashes with "Some Body" and create returns
        // null.
        assertNull(names.create("somebody"));
        assertSame(friend, names.find("SOME BODY"));
        // setValue accepts a name that differs only in case and spacing, and rejects a different
        // name with IllegalArgumentException.
        friend.setValue("some  Body");
        assertEquals("some  Body", friend.getValue());
        try {
            friend.setValue("Other Body");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(3, friend.getType());
        ItemRegistry items = new ItemRegistry(session);
        Item item = items.create("Pal");
        assertTrue(items.contains("pal"));
        // " p a l " matches "Pal" because spaces are ignored.
        assertSame(item, items.remove(" p a l "));
        assertEquals(0, items.size());
        // Each registry is separate: emptying the item registry leaves the single name.
        assertEquals(1, names.values().size());
    }

    @Test
    public void a8ContentType() throws Exception {
        // In source form the charset is a quoted utf\"8, so the parsed value is utf"8.
        MimeTypeSpec spec = new PropertyParser().parse("text/plain; charset=\"utf\\\"8\"; format=flowed");
        assertEquals("text", spec.getType());
        assertEquals("plain", spec.getSubtype());
        assertEquals("utf\"8", spec.getParameter("charset"));
        assertEquals("flowed", spec.getParameter("format"));
        // Each input must throw IOException: no subtype, a trailing semicolon, a parameter without
        // a value, an unclosed quote.
        String[] bad = {"text", "text/plain;", "text/plain; a", "text/plain; a=\"open"};
        for (int i = 0; i < bad.length; i++) {
            try {
                new PropertyParser().parse(bad[i]);
                fail(bad[i]);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void listenerProxyCallsEveryListener() {
        ListenerProxy proxy = new ListenerProxy(Runnable.class);
        final List calls = new ArrayList();
        proxy.addListener(new Runnable() {
            public void run() {
                throw new IllegalStateException();
            }
        });
        proxy.addListener(new Runnable() {
            public void run() {
                calls.add("second");
            }
        });
        ((Runnable) proxy.proxy).run();
        assertEquals(1, calls.size());
    }

    @Test
    public void checksumsMatchWholeAndPrefix() throws Exception {
        byte[] data = bytesOf(5, 30000);
        File file = write(tmp.newFile("c"), data);
        ChecksumCalculator running = new ChecksumCalculator();
        running.update(data, 0, data.length);
        // The file checksum must equal the sum of one update over the same bytes.
        assertEquals(running.getSum(), ChecksumCalculator.checksum(file));
        File prefix = write(tmp.newFile("p"), Arrays.copyOf(data, 12000));
        // checksum(file, 12000) covers only the first 12000 bytes, so it equals the prefix file's
        // checksum and differs from the whole file's.
        assertEquals(ChecksumCalculator.checksum(prefix), ChecksumCalculator.checksum(file, 12000));
        assertNotEquals(ChecksumCalculator.checksum(prefix), ChecksumCalculator.checksum(file));
        ChecksumCalculator split = new ChecksumCalculator();
        split.update(data, 0, 3);
        split.update(data, 3, data.length - 3);
        // Splitting the updates at byte 3 must give the same sum as one update.
        assertEquals(running.getSum(), split.getSum());
    }

    /**
     * Turns each callback into a string in the shared list; ping and close also log the length
     * from the packet header that event.get("") holds.
     */
    static class Recorder implements SessionStateListener {
        private final List events;

        Recorder(List events) {
            this.events = events;
        }

        public void transferOffered(ObjectWrapper event) {
            events.add("offered");
        }

        public void transferStarted(ObjectWrapper event) {
            events.add("started");
        }

        public void transferFinished(ObjectWrapper event) {
            events.add("finished");
        }

        public void onSync(ObjectWrapper event) {
            events.add("sync");
        }

        public void onPing(ObjectWrapper event) {
            events.add("ping " + ((Packet) event.get("")).getHeader().getLength());
        }

        public void onClose(ObjectWrapper event) {
            events.add("close " + ((Packet) event.get("")).getHeader().getLength());
        }
    }
}
