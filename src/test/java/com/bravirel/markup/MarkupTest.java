/*
 * Exercises the markup package's threading and text helpers. These are a ThreadPool that keeps
 * working after tasks throw, a BlockingValue that hands one value between threads, and a Worker
 * run on a DaemonThread over a loopback socket. The tokenizers, XmlLexer and XmlWriter are also
 * covered. EchoWorker publishes whatever its serve or onFailure callback saw into its
 * BlockingValue, so the test thread waits on that slot with a timeout instead of sleeping.
 */
package com.bravirel.markup;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import org.junit.Test;

public class MarkupTest {

    static class EchoWorker extends Worker {
        final BlockingValue served = new BlockingValue();

        /**
         * Reads one byte and publishes it boxed; an IOException is published instead, so the
         * waiting test sees either outcome rather than timing out.
         */
        protected void serve(Socket socket, boolean secure) {
            try {
                served.set(Integer.valueOf(socket.getInputStream().read()));
                socket.close();
            } catch (IOException e) {
                served.set(e);
            }
        }

        /**
         * The listening failure goes into the same slot, which the last block checks with
         * instanceof.
         */
        protected void onFailure(IOException e, boolean secure) {
            served.set(e);
        }
    }

    @Test(timeout = 20000)
    public void f9PoolValueAndDaemon() throws Exception {
        final List done = Collections.synchronizedList(new LinkedList());
        // Two workers; two failing tasks are queued first, one per worker, so the adders below run
        // only if a throwing task leaves its worker alive.
        ThreadPool pool = new ThreadPool(2, true);
        pool.setThreadNamePrefix("pool");
        Runnable failingTask = new Runnable() {
            public void run() {
                throw new IllegalStateException("a failing task");
            }
        };
        pool.execute(failingTask); // as many as workers: the tasks below still run
        pool.execute(failingTask);
        for (int i = 0; i < 10; i++) {
            final Integer n = Integer.valueOf(i);
            pool.execute(new Runnable() {
                public void run() {
                    done.add(n);
                }
            });
        }
        // awaitIdle comes before shutdownAndJoin so every queued adder has finished; done reaches
        // exactly 10 only if no task was lost.
        pool.awaitIdle();
        pool.shutdownAndJoin();
        assertEquals(10, done.size());

        BlockingValue value = new BlockingValue();
        // With the interrupt flag set, getWithTimeout on an empty value returns null, and
        // Thread.interrupted then proves the flag was left set and clears it for the rest of the
        // test.
        Thread.currentThread().interrupt();
        assertNull(value.getWithTimeout(10));
        assertTrue(Thread.interrupted());
        value.set("v");
        assertEquals("v", value.get());

        // Port 0 lets the system pick a free port; a backlog of 1 is enough for the single client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        EchoWorker worker = new EchoWorker();
        worker.listen(server, false);
        DaemonThread thread = new DaemonThread(worker);
        assertTrue(thread.isDaemon());
        thread.start();
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        client.getOutputStream().write(42);
        // The byte 42 written by the client comes back from serve on the daemon thread; 5000 ms
        // bounds the wait.
        assertEquals(Integer.valueOf(42), worker.served.getWithTimeout(5000));
        client.close();
        server.close();

        // The server socket is closed by now, so this worker's listen fails, and the IOException
        // reaching served comes from that failure path.
        EchoWorker failing = new EchoWorker();
        failing.listen(server, false);
        Worker.process(failing);
        assertTrue(failing.served.get() instanceof IOException);
    }

    @Test
    public void poolSizeMustBePositive() {
        // A rejected size leaves the default of 5 in place.
        ThreadPool pool = new ThreadPool();
        try {
            pool.setPoolSize(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(5, pool.getPoolSize());
    }

    @Test
    public void f10TokenizersAndXmlText() throws Exception {
        // With a single space as delimiter, "b,c" is one token until nextTokenDelim switches
        // delimiters.
        PushbackTokenizer tokens = new PushbackTokenizer("a b,c d", " ");
        assertEquals("a", tokens.nextToken());
        tokens.pushBack();
        // After pushBack the count includes the returned "a": "a", "b,c" and "d" make 3.
        assertEquals(3, tokens.countTokens());
        assertEquals("a", tokens.nextToken());
        // Under a comma the text runs from just after "a" to the next comma, so the leading space
        // stays: " b".
        assertEquals(" b", tokens.nextTokenDelim(","));
        tokens.pushBack();
        // the token returned last is pushed back and joined with the rest under the new delimiters
        assertEquals(" b,c d", tokens.nextTokenDelim(";"));
        tokens = new PushbackTokenizer("k=v;w", "=");
        tokens.nextToken();
        tokens.pushBack();
        // Same rule: the pushed-back "k" rejoins "=v", and reading under ";" stops before "w".
        assertEquals("k=v", tokens.nextTokenDelim(";"));

        // the tag delimiters are hidden, so no tag is ever recognised
        Tokenizer tags = new Tokenizer(new String[] {"b"});
        tags.setInput("<b>bold</b>");
        assertFalse(tags.advance());
        assertEquals("a&b", Tokenizer.strip("a&b"));

        // Input: a bare word, a quoted string with escaped quotes, a newline, another word, and a
        // quoted string ending in an escaped backslash.
        XmlLexer lexer = new XmlLexer(new StringReader("word \"a \\\"q\\\"\"\nlast \"b\\\\\""));
        // Each word or quoted string yields MARKER with its text in lexer.token; the backslash
        // escapes are removed from quoted text.
        assertEquals(XmlLexer.MARKER, lexer.nextChar());
        assertEquals("word", lexer.token);
        assertEquals(XmlLexer.MARKER, lexer.nextChar());
        assertEquals("a \"q\"", lexer.token);
        assertEquals(XmlLexer.NEWLINE, lexer.nextChar());
        // unread puts the NEWLINE back, so the next nextChar returns it again.
        lexer.unread();
        assertEquals(XmlLexer.NEWLINE, lexer.nextChar());
        assertEquals(XmlLexer.MARKER, lexer.nextChar());
        assertEquals("last", lexer.token);
        assertEquals(XmlLexer.MARKER, lexer.nextChar());
        assertEquals("b\\", lexer.token);
        assertEquals(XmlLexer.EOF, lexer.nextChar());

        // the attribute opener, end-tag opener and empty-element closer are hidden
        String xml = new XmlWriter().openTag("msg").attribute("to", "a<b").openTag("body")
                .text("hi").closeTag().leafElement("br").closeAll().toString();
        // The attribute value is escaped ("<" becomes &lt;), and closeAll closes each element
        // still open.
        assertEquals("<msg><body toa&lt;b\">hibody><brmsg>", xml);
    }
}
