/*
 * Runs a socket connection with a framed protocol. connectTo opens a socket through the
 * configurable socketFactory, wraps its streams and starts a daemon ReaderThread only when not
 * already open; incoming frames reach handleFrame through dispatchFrame. The server speaks first:
 * a type-1 frame with the protocol version is answered by sendHello with the pending request.
 * Type-2 frames carry requests, and type-4 frames carry a redirect, an error or a notice for the
 * overridable hooks. Every outgoing frame goes through sendPacket under a separate lock, which
 * stamps lastSentTime and advances a 16-bit message id.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.DataMessage;
import com.bravirel.archive.Kind;
import com.bravirel.archive.Message;
import com.bravirel.archive.NameMessage;
import com.bravirel.archive.PacketEncoder;
import com.bravirel.archive.PacketWriter;
import com.bravirel.archive.ReaderThread;
import com.bravirel.archive.TagMap;
import com.bravirel.archive.event.ConnectionEvent;
import com.bravirel.archive.event.EventDispatcher;
import com.bravirel.archive.request.ConnectRequest;
import com.bravirel.io.Config;
import com.bravirel.transport.DefaultConfig;
import com.bravirel.markup.Channel;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

public abstract class BaseConnection {
    protected boolean connected;
    /**
     * The listener Channel is typed by the class named in STRINGS[4], which is loaded on first use
     * and cached in the static listenerType; the static initializer has already built STRINGS when
     * this runs.
     */
    private Channel listeners = new Channel(listenerType == null ? (listenerType = loadClass(STRINGS[4])) : listenerType);
    // forwards each event to all registered listeners
    private EventDispatcher dispatcher = (EventDispatcher) listeners.getDispatcher();
    private ByteReader input;
    private OutputStream output;
    private Socket socket;
    private ReaderThread reader;
    private boolean open;
    private Config socketFactory = new DefaultConfig();
    /**
     * A lock only for the send path, so sending does not contend with the instance monitor held by
     * connectTo, disconnect and waitForConnection.
     */
    private Object lock = new Object();
    private long lastSentTime;
    private PacketEncoder pendingRequest;
    private String host;
    private int port;
    /**
     * Each frame is stamped with this id; connectTo reseeds it randomly in 1..65535.
     */
    private int messageId;
    private static final int PROTOCOL_VERSION = 1;
    static Class listenerType;

    BaseConnection() {
    }

    public Config getSocketFactory() {
        return socketFactory;
    }

    public void setSocketFactory(Config socketFactory) {
        this.socketFactory = socketFactory;
    }

    public long getLastSentTime() {
        synchronized (lock) {
            return lastSentTime;
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * When ByteReader.bytesRead is zero, a call that leaves the state unchanged returns at once. A
     * change to true wakes waitForConnection and notifies listeners; a change to false is stored
     * without either.
     */
    protected synchronized void setConnected(boolean connected) {
        int bytesRead = ByteReader.bytesRead;
        boolean prior = this.connected;
        if (bytesRead == 0) {
            if (prior == connected) {
                return;
            }
            this.connected = connected;
            if (bytesRead != 0) {
                notifyListeners();
                return;
            }
            prior = connected;
        }

        if (prior == false) {
            return;
        }

        notifyAll();
        notifyListeners();
    }

    public void addListener(EventDispatcher handler) {
        listeners.add(handler);
    }

    public void removeListener(EventDispatcher handler) {
        listeners.remove(handler);
    }

    /**
     * Waits once, at most 30 seconds, and only if not already connected; setConnected(true) and
     * disconnect end the wait early. An interrupt becomes an IOException.
     */
    public synchronized void waitForConnection() throws IOException {
        int bytesRead = ByteReader.bytesRead;
        try {
            if (!connected) wait(30_000);
        } catch (InterruptedException ie) {
            throw new IOException(STRINGS[1]);
        }
        boolean isOpen = open;
        // With bytesRead zero, a connection that is not open fails without disconnecting; one
        // still open but not connected is disconnected before it fails.
        if (bytesRead == 0) {
            if (isOpen == false) {
                throw new IOException(STRINGS[2]);
            }
            isOpen = connected;
        }
        if (isOpen) {
            return;
        }
        disconnect();
        throw new IOException(STRINGS[0]);
    }

    /**
     * Empty hooks for subclasses; handleFrame calls onCode after the hello, onRequest for type 2,
     * and onError or onNotice for type 4.
     */
    public void onIoError(IOException ioe) {
    }

    void onNotice(NameMessage status) throws IOException {
    }

    void onError(Kind error) throws IOException {
    }

    void onRequest(DataMessage message) throws IOException {
    }

    void onCode(int code) throws IOException {
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    protected void reportError(Exception err) {
        ConnectionEvent ev = new ConnectionEvent(this);
        ev.setException(err);
        dispatcher.onError(ev);
    }

    protected void notifyListeners() {
        dispatcher.onStateChanged(new ConnectionEvent(this));
    }

    /**
     * The cookie rides in the pending request, which is sent only after the server's version frame
     * arrives.
     */
    public void connect(ConnectRequest info) throws IOException {
        PacketEncoder request = new PacketEncoder(this);
        request.setCookie(info.getCookie());
        connectTo(info.getHost(), info.getPort(), request);
    }

    /**
     * When called again on an open connection (a redirect from handleFrame), it replaces the
     * socket and streams but keeps the running reader thread.
     */
    synchronized void connectTo(String host, int port, PacketEncoder request) throws IOException {
        this.host = host;
        this.port = port;
        socket = socketFactory.createSocket(host, port);
        input = new ByteReader(new BufferedInputStream(socket.getInputStream()));
        output = socket.getOutputStream();
        pendingRequest = request;
        if (ByteReader.bytesRead == 0) {
            if (!open) {
                reader = new ReaderThread(this);
                reader.setDaemon(true);
                reader.start();
            }
            open = true;
        }
        // Math.random() * 65535.0 lies in [0, 65535), which truncates to 0..65534, and adding 1
        // gives 1..65535.
        messageId = (int)(Math.random() * 65535.0) + 1;
    }

    /**
     * Returns at once if not open. Otherwise it clears open and connected, tells the reader to
     * stop, closes the streams and socket, and wakes any waiter.
     */
    public synchronized void disconnect() {
        int bytesRead = ByteReader.bytesRead;
        if (bytesRead == 0) {
            if (!open) {
                return;
            }
            open = false;
            connected = false;
            reader.running = false;
            try {
                input.close();
                output.close();
            } catch (IOException io) {
                notifyAll();
                return;
            }
        }
        try {
            socket.close();
        } catch (IOException ioe) {
            // ignore
        }
        notifyAll();
    }

    public void sendStop() {
        sendPacket(5, new byte[0]);
    }

    void sendCancel() {
        sendPacket(4, new byte[0]);
    }

    /**
     * The hello body is the int protocol version, followed by whatever the request writes.
     */
    void sendHello(PacketEncoder request) {
        PacketWriter buf = new PacketWriter();
        buf.writeInt(PROTOCOL_VERSION);
        request.writeTo(buf);
        sendPacket(1, buf.toByteArray());
    }

    void sendRequest(DataMessage message) {
        PacketWriter writer = new PacketWriter();
        message.writeTo(writer);
        sendPacket(2, writer.toByteArray());
    }

    private void handleFrame(Message frame) throws IOException {
        int bytesRead = ByteReader.bytesRead;

        // Frame types other than 1, 2 and 4 are ignored.
        switch (frame.getType()) {
            default:
                return;
            case 1:
                int version = frame.getBody().readInt();
                if (bytesRead == 0) {
                    // A version mismatch aborts with an IOException carrying the received version.
                    // On a match the pending request is sent once and then cleared.
                    if (version == PROTOCOL_VERSION) {
                        sendHello(pendingRequest);
                        pendingRequest = null;
                        onCode(version);
                    } else {
                        throw new IOException(STRINGS[3] + version + "");
                    }
                    return;
                }
            case 2:
                try {
                    // With bytesRead zero, a request that fails to parse is dropped without error.
                    onRequest(new DataMessage(frame.getBody()));
                    return;
                } catch (IOException err) {
                    if (bytesRead == 0) {
                        return;
                    }
                }
            case 4:
                // Every type-4 frame is answered with an empty type-4 frame before its tags are
                // read.
                sendCancel();
                TagMap body = new TagMap(frame.getBody());
                // Tags are checked in order: 5 (redirect), then 8 (error), then 9 (notice). The
                // first present tag is handled and the rest are skipped.
                boolean hasTag = body.containsTag(5);
                if (bytesRead == 0) {
                    if (hasTag) {
                        String target = body.getString(5);
                        StringTokenizer tok = new StringTokenizer(target, "");
                        String targetHost = tok.nextToken();
                        // The target gives a host token and an optional port token; without a
                        // port, the current port is kept.
                        int targetPort = tok.hasMoreTokens() ? Integer.parseInt(tok.nextToken()) : getPort();
                        PacketEncoder request = new PacketEncoder(this);
                        request.setCookie(body.getBytes(6));
                        // The old socket is closed before connectTo opens the new one, and the
                        // cookie from tag 6 goes into the new hello.
                        socket.close();
                        connectTo(targetHost, targetPort, request);
                        if (bytesRead == 0) {
                            return;
                        }
                    }
                    hasTag = body.containsTag(8);
                }
                if (bytesRead == 0) {
                    if (hasTag) {
                        int errorCode = body.getInt(8);
                        String errorMessage = body.getString(4);
                        onError(new Kind(errorCode, errorMessage));
                        if (bytesRead == 0) {
                            return;
                        }
                    }
                    hasTag = body.containsTag(9);
                }
                if (bytesRead == 0) {
                    if (hasTag == false) {
                        return;
                    }
                    int noticeCode = body.getInt(9);
                    String message = body.getString(11);
                    onNotice(new NameMessage(noticeCode, message));
                }
        }
    }

    /**
     * An IOException is swallowed, so lastSentTime and messageId advance only after a successful
     * write and flush.
     */
    private void sendPacket(int type, byte[] payload) {
        synchronized (lock) {
            Message f = new Message(type, messageId, payload);
            try {
                PacketWriter w = new PacketWriter();
                f.writeTo(w);
                output.write(w.toByteArray());
                output.flush();
                lastSentTime = System.currentTimeMillis();
                // The id wraps within 16 bits: after 65535, ++ gives 65536, and & 0xffff turns
                // that into 0.
                messageId = ++messageId & 0xffff;
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /**
     * A missing class surfaces as NoClassDefFoundError carrying the original message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Static entry points that expose the private input reader and frame handler to code in other
     * classes.
     */
    public static ByteReader getInputReader(BaseConnection c) {
        return c.input;
    }

    public static void dispatchFrame(BaseConnection c, Message f) throws IOException {
        c.handleFrame(f);
    }

    /**
     * Five messages built once by XORing each character with a key that cycles by position mod 5.
     * Indices 0–3 are the IOException texts used above, and index 4 names the listener class.
     */
    private static final String[] STRINGS;
    static {
        String[] tmp = new String[5];
        char[] ch;
        int k;
        int key;

        ch = "".toCharArray();
        for (k = 0; k < ch.length; k++) {
            switch (k % 5) {
                case 0: key = 71; break;
                case 1: key = 49; break;
                case 2: key = 53; break;
                case 3: key = 103; break;
                default: key = 33; break;
            }
            ch[k] = (char) (ch[k] ^ key);
        }
        tmp[0] = new String(ch).intern();

        ch = "".toCharArray();
        for (k = 0; k < ch.length; k++) {
            switch (k % 5) {
                case 0: key = 71; break;
                case 1: key = 49; break;
                case 2: key = 53; break;
                case 3: key = 103; break;
                default: key = 33; break;
            }
            ch[k] = (char) (ch[k] ^ key);
        }
        tmp[1] = new String(ch).intern();

        ch = "".toCharArray();
        for (k = 0; k < ch.length; k++) {
            switch (k % 5) {
                case 0: key = 71; break;
                case 1: key = 49; break;
                case 2: key = 53; break;
                case 3: key = 103; break;
                default: key = 33; break;
            }
            ch[k] = (char) (ch[k] ^ key);
        }
        tmp[2] = new String(ch).intern();

        ch = "".toCharArray();
        for (k = 0; k < ch.length; k++) {
            switch (k % 5) {
                case 0: key = 71; break;
                case 1: key = 49; break;
                case 2: key = 53; break;
                case 3: key = 103; break;
                default: key = 33; break;
            }
            ch[k] = (char) (ch[k] ^ key);
        }
        tmp[3] = new String(ch).intern();

        ch = "".toCharArray();
        for (k = 0; k < ch.length; k++) {
            switch (k % 5) {
                case 0: key = 71; break;
                case 1: key = 49; break;
                case 2: key = 53; break;
                case 3: key = 103; break;
                default: key = 33; break;
            }
            ch[k] = (char) (ch[k] ^ key);
        }
        tmp[4] = new String(ch).intern();
        STRINGS = tmp;
    }
}
