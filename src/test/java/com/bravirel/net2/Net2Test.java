/*
 * Tests the net2 utilities: a ThreadPool that survives failing tasks, tokenizers, and a Logger
 * masked by level with synchronous, file and asynchronous output. It also covers command-line
 * property parsing, a SHA-1 digest checked against the JDK's, socket creation through
 * ConnectionConfig, property maps and a resource cache. The last test has a ClientRegistry fetch
 * and verify updates from a loopback HTTP server. Logger levels are bit flags combined with |, and
 * Logger.getLogger gives a per-class logger whose stream and level the tests set directly. The
 * update test finds the server through a system property and clears it afterwards.
 */
package com.bravirel.net2;

import static org.junit.Assert.*;

import com.bravirel.markup.ObjectWrapper;
import com.bravirel.transport.DefaultConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import javax.net.ssl.SSLSocket;
import org.junit.Test;

public class Net2Test {

    @Test(timeout = 20000)
    public void f9PoolAndWorkerThread() throws Exception {
        final List done = Collections.synchronizedList(new LinkedList());
        // Three workers and three failing tasks: if a throw killed a worker, the ten adders would
        // not all run and done would not reach 10.
        ThreadPool pool = new ThreadPool(3, true);
        for (int i = 0; i < 3; i++) { // as many as workers: the tasks below still run
            pool.execute(new Runnable() {
                public void run() {
                    throw new IllegalStateException("a failing task");
                }
            });
        }
        for (int i = 0; i < 10; i++) {
            pool.execute(new Runnable() {
                public void run() {
                    done.add(Thread.currentThread().getName());
                }
            });
        }
        // awaitEmpty waits for the queue to drain before shutdown.
        pool.awaitEmpty();
        pool.shutdown();
        assertEquals(10, done.size());
        // A size of 0 is rejected even after shutdown.
        try {
            pool.setPoolSize(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void f10TokenizersAndTags() throws Exception {
        PushbackTokenizer tokens = new PushbackTokenizer("k=v;w", "=");
        assertEquals("k", tokens.nextToken());
        tokens.pushBack();
        // countRemaining includes the pushed-back "k" and then "v;w" under "=": 2.
        assertEquals(2, tokens.countRemaining());
        // Under ";" the pushed-back "k" rejoins the text up to ";".
        assertEquals("k=v", tokens.nextTokenWithDelims(";"));
        tokens.pushBack();
        // The pushed-back "k=v" is returned whole by nextToken, not split again at "=".
        assertEquals("k=v", tokens.nextToken());
        assertEquals("w", tokens.nextToken());
        assertFalse(tokens.hasMoreTokens());

        // the tag delimiters and the stripped entities are hidden
        TagTokenizer tags = new TagTokenizer(new String[] {"b"});
        tags.setInput("<b>bold</b>");
        assertFalse(tags.advance());
        assertEquals("a&amp;b", TagTokenizer.normalize("a&amp;b"));
        // replace substitutes every occurrence: both b's in "abcb".
        assertEquals("a-c-", BuildFlags.replace("abcb", "b", "-"));
    }

    @Test(timeout = 20000)
    public void f11LoggingByLevel() throws Exception {
        ByteArrayOutputStream sync = new ByteArrayOutputStream();
        // With the mask ERROR|INFO, info and error messages print; debug output and what
        // logException writes do not.
        Logger logger = new Logger(new PrintStream(sync, true), Logger.ERROR | Logger.INFO);
        logger.info("shown");
        logger.debug("hidden");
        logger.logException(new IOException("warning hidden"));
        // error with an exception prints its type and message, as "IOException: trace shown"
        // shows.
        logger.error(new IOException("trace shown"));
        String text = sync.toString();
        assertTrue(text.contains("shown"));
        assertTrue(text.contains("IOException: trace shown"));
        assertFalse(text.contains("hidden"));
        // setLevelUpTo sets the given level and each more severe one: ERROR alone, while INFO
        // gives INFO|WARNING|ERROR.
        logger.setLevelUpTo(Logger.ERROR);
        assertEquals(Logger.ERROR, logger.getLevel());
        logger.setLevelUpTo(Logger.INFO);
        assertEquals(Logger.INFO | Logger.WARNING | Logger.ERROR, logger.getLevel());

        File file = File.createTempFile("log", ".txt");
        file.deleteOnExit();
        Logger toFile = Logger.getLogger(Net2Test.class);
        // Autoflush on the PrintStream makes the line readable from the file at once.
        toFile.setStream(new PrintStream(new FileOutputStream(file), true));
        toFile.setLevel(Logger.ALL);
        toFile.debug("in the file");
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("in the file"));

        ByteArrayOutputStream async = new ByteArrayOutputStream();
        // After startAsync, messages go through a queue to the root logger's stream rather than
        // the logger's own. The loop waits for the last of the 300, and the final assert shows
        // none went to the synchronous stream.
        Logger.getRoot().setStream(new PrintStream(async, true));
        Logger.startAsync();
        for (int i = 0; i < 300; i++) {
            logger.info("queued " + i);
        }
        Logger.stopAsync();
        while (!async.toString().contains("queued 299")) {
            Thread.sleep(20);
        }
        assertFalse(sync.toString().contains("queued"));
    }

    @Test
    public void f12BrowserSettingsAreHidden() {
        // the names of the system properties it reads are hidden
        try {
            // BrowserLauncher fails in its static setup with an IllegalArgumentException, which
            // arrives wrapped in ExceptionInInitializerError.
            BrowserLauncher.openUrl("http://127.0.0.1/");
            fail();
        } catch (ExceptionInInitializerError expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        } catch (IOException e) {
            fail(e.toString());
        }
    }

    @Test
    public void f13CommandArguments() {
        // A name and its value may be joined by "=" in one word or split over up to three words
        // ("b", "=", "2"; "c=", "3"; "d", "=4"). "plain", having no "=", is dropped, leaving 4
        // properties.
        Properties props = CommandArgs.parse(new String[] {"a=1", "b", "=", "2", "c=", "3", "d", "=4", "plain"});
        assertEquals("1", props.getProperty("a"));
        assertEquals("2", props.getProperty("b"));
        assertEquals("3", props.getProperty("c"));
        assertEquals("4", props.getProperty("d"));
        assertEquals(4, props.size());
        CommandArgs.setSystemProperties(new String[] {"com.bravirel.test.arg=yes"});
        assertEquals("yes", System.getProperty("com.bravirel.test.arg"));
        // A null array yields an empty Properties.
        assertTrue(CommandArgs.parse(null).isEmpty());
    }

    @Test
    public void f14Sha1() throws Exception {
        Sha1Digest digest = new Sha1Digest();
        // update takes an explicit byte count; three bytes of "abc" must match the JDK's SHA-1.
        digest.update("abc".getBytes("US-ASCII"), 3);
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("abc".getBytes("US-ASCII")), digest.digest());
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // The 1000-byte check matching a fresh JDK digest shows that digest() reset the state.
        digest.update(data, data.length);
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), digest.digest());
        digest.lengthLow = 0xFFFFFFF8L; // the bits of 2^29 - 1 bytes: the next byte carries
        digest.update((byte) 0);
        // The bit count is kept as two 32-bit halves: adding one byte, 8 bits, to 0xFFFFFFF8 wraps
        // the low half to 0 and carries 1 into the high half.
        assertEquals(1, digest.lengthHigh);
        assertEquals(0, digest.lengthLow);
    }

    @Test(timeout = 20000)
    public void f15Sockets() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        int port = server.getLocalPort();
        // A null config connects directly; DefaultConfig also connects, and setSecure makes
        // connect return an SSLSocket.
        Socket direct = new ConnectionConfig("127.0.0.1", port, null).connect();
        assertEquals(port, direct.getPort());
        Socket viaConfig = new ConnectionConfig("127.0.0.1", port, new DefaultConfig()).connect();
        assertTrue(viaConfig.isConnected());
        ConnectionConfig secure = new ConnectionConfig("127.0.0.1", port, new DefaultConfig());
        secure.setSecure(true);
        assertTrue(secure.connect() instanceof SSLSocket);
        direct.close();
        viaConfig.close();
        server.close();
        // Once the server is closed, connecting to its port fails with IOException.
        try {
            new ConnectionConfig("127.0.0.1", port, null).connect();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void f16PropertyMapsAndResources() {
        AttributedPropertyMap event = new AttributedPropertyMap("source");
        // Missing keys read as 0, the empty string and false rather than null.
        assertEquals(0, event.getInt("missing"));
        assertEquals("", event.getString("missing"));
        assertFalse(event.getBoolean("missing"));
        event.setLong("size", 7L);
        event.setBoolean("done", true);
        assertEquals(7L, event.getLong("size"));
        assertTrue(event.getBoolean("done"));
        // getValue returns the source given to the constructor.
        assertEquals("source", event.getValue());
        ObjectWrapper wrapper = new ObjectWrapper("twin");
        wrapper.put("error", "e");
        assertEquals("e", wrapper.getString("error"));

        // Resources are looked up under the prefix; a found one is cached, so the second lookup
        // returns the same Triplet, and a missing one gives null.
        ResourceCache cache = new ResourceCache("com/bravirel/net2/");
        Triplet found = cache.loadResource("ResourceCache.class");
        assertNotNull(found.url);
        assertSame(found, cache.loadResource("ResourceCache.class"));
        assertNull(cache.loadResource("Missing.class"));
    }

    @Test(timeout = 30000)
    public void f18UpdateCheckOnLoopback() throws Exception {
        final byte[] update = "update data".getBytes("US-ASCII");
        final List asked = Collections.synchronizedList(new LinkedList());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                asked.add(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(200, update.length);
                exchange.getResponseBody().write(update);
                exchange.close();
            }
        });
        server.start();
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update("key".getBytes("US-ASCII"));
            // The expected token is the SHA-1 of the key bytes followed by the update bytes,
            // written as two lower-case hex digits per byte.
            byte[] hash = sha1.digest(update);
            StringBuffer token = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                token.append(String.format("%02x", hash[i] & 0xFF));
            }
            ClientRegistry registry = ClientRegistry.getInstance();
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            Logger logger = Logger.getLogger(ClientRegistry.class);
            logger.setStream(new PrintStream(log, true));
            logger.setLevel(Logger.ALL);
            // The registry reads the update location from this property; with the trailing slash
            // each request path is /updates/ plus the client name.
            System.setProperty(ClientRegistry.UPDATE_LOCATION,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/updates/");
            registry.register("good-1.0", "key", token.toString());
            registry.register("bad-1.0", "key", "0000");
            // Registering the same name again adds no request: asked holds 2 paths, one per
            // distinct name.
            registry.register("good-1.0", "key", token.toString());
            // Verification runs off the test thread, so the loop waits until the log shows both
            // outcomes; the token "0000" is the one that fails.
            while (!(log.toString().contains("good-1.0 installed") && log.toString().contains("bad-1.0 failed"))) {
                Thread.sleep(20);
            }
            assertEquals(2, asked.size());
            assertTrue(asked.contains("/updates/good-1.0"));
        } finally {
            // Cleared in finally so the property does not leak into later tests even when an
            // assertion fails.
            System.clearProperty(ClientRegistry.UPDATE_LOCATION);
            server.stop(0);
        }
    }
}
