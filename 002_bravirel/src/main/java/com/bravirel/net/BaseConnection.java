package com.bravirel.net;

import com.bravirel.client.net.event.ConnectionEvent;
import com.bravirel.client.net.event.ConnectionEventListener;
import com.bravirel.client.net.session.ConnectInfo;
import com.bravirel.io.Config;
import com.bravirel.transport.DefaultConfig;
import com.bravirel.util.ListenerList;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

public abstract class BaseConnection {
    protected boolean connected;
    private ListenerList listeners = new ListenerList(listenerType == null ? (listenerType = loadClass(STRINGS[4])) : listenerType);
    // forwards each event to all registered listeners
    private ConnectionEventListener dispatcher = (ConnectionEventListener) listeners.getDispatcher();
    private DataReader input;
    private OutputStream output;
    private Socket socket;
    private ReadLoop reader;
    private boolean open;
    private Config socketFactory = new DefaultConfig();
    private Object lock = new Object();
    private long lastSentTime;
    private Request pendingRequest;
    private String host;
    private int port;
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

    protected synchronized void setConnected(boolean connected) {
        int bytesRead = DataReader.bytesRead;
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

    public void addListener(ConnectionEventListener handler) {
        listeners.add(handler);
    }

    public void removeListener(ConnectionEventListener handler) {
        listeners.remove(handler);
    }

    public synchronized void waitForConnection() throws IOException {
        int bytesRead = DataReader.bytesRead;
        try {
            wait(30_000);
        } catch (InterruptedException ie) {
            throw new IOException(STRINGS[1]);
        }
        boolean isOpen = open;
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

    void onIoError(IOException ioe) {
    }

    void onNotice(Status status) throws IOException {
    }

    void onError(ErrorNotice error) throws IOException {
    }

    void onRequest(Envelope envelope) throws IOException {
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
        ev.setError(err);
        dispatcher.dispatchError(ev);
    }

    protected void notifyListeners() {
        dispatcher.dispatch(new ConnectionEvent(this));
    }

    public void connect(ConnectInfo info) throws IOException {
        Request request = new Request(this);
        request.setData(info.getData());
        connectTo(info.getHost(), info.getPort(), request);
    }

    synchronized void connectTo(String host, int port, Request request) throws IOException {
        this.host = host;
        this.port = port;
        socket = socketFactory.createSocket(host, port);
        input = new DataReader(new BufferedInputStream(socket.getInputStream()));
        output = socket.getOutputStream();
        pendingRequest = request;
        if (DataReader.bytesRead == 0) {
            if (!open) {
                reader = new ReadLoop(this, null);
                reader.setDaemon(true);
                reader.start();
            }
            open = true;
        }
        messageId = (int)(Math.random() * 65535.0) + 1;
    }

    synchronized void disconnect() {
        int bytesRead = DataReader.bytesRead;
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

    void sendHello(Request request) {
        DataWriter buf = new DataWriter();
        buf.writeInt(PROTOCOL_VERSION);
        request.writeTo(buf);
        sendPacket(1, buf.toByteArray());
    }

    void sendRequest(Envelope envelope) {
        DataWriter writer = new DataWriter();
        envelope.writeTo(writer);
        sendPacket(2, writer.toByteArray());
    }

    private void handleFrame(Frame frame) throws IOException {
        int bytesRead = DataReader.bytesRead;

        switch (frame.type()) {
            default:
                return;
            case 1:
                int version = frame.body().readInt();
                if (bytesRead == 0) {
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
                    onRequest(new Envelope(frame.body()));
                    return;
                } catch (IOException err) {
                    if (bytesRead == 0) {
                        return;
                    }
                }
            case 4:
                sendCancel();
                BitReader body = new BitReader(frame.body());
                boolean hasRedirect = body.readBit(5);
                if (bytesRead == 0) {
                    if (hasRedirect) {
                        String target = body.readString(5);
                        StringTokenizer tok = new StringTokenizer(target, "");
                        String targetHost = tok.nextToken();
                        int targetPort = tok.hasMoreTokens() ? Integer.parseInt(tok.nextToken()) : getPort();
                        Request request = new Request(this);
                        request.setData(body.readBlock(6));
                        connectTo(targetHost, targetPort, request);
                        if (bytesRead == 0) {
                            return;
                        }
                    }
                    hasRedirect = body.readBit(8);
                }
                if (bytesRead == 0) {
                    if (hasRedirect) {
                        int errorCode = body.readBits(8);
                        String errorMessage = body.readString(4);
                        onError(new ErrorNotice(errorCode, errorMessage));
                        if (bytesRead == 0) {
                            return;
                        }
                    }
                    hasRedirect = body.readBit(9);
                }
                if (bytesRead == 0) {
                    if (hasRedirect == false) {
                        return;
                    }
                    int noticeCode = body.readBits(9);
                    String message = body.readString(11);
                    onNotice(new Status(noticeCode, message));
                }
        }
    }

    private void sendPacket(int type, byte[] payload) {
        synchronized (lock) {
            Frame f = new Frame(type, messageId, payload);
            try {
                DataWriter w = new DataWriter();
                f.writeTo(w);
                output.write(w.toByteArray());
                output.flush();
                lastSentTime = System.currentTimeMillis();
                messageId = ++messageId & 0xffff;
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    static DataReader getInputReader(BaseConnection c) {
        return c.input;
    }

    static void dispatchFrame(BaseConnection c, Frame f) throws IOException {
        c.handleFrame(f);
    }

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
