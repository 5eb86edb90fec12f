package com.bravirel.archive;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;
import com.bravirel.archive.request.ConnectRequest;
import com.bravirel.archive.event.ConnectionEvent;
import com.bravirel.archive.event.EventDispatcher;
import com.bravirel.io.Config;
import com.bravirel.transport.DefaultConfig;
import com.bravirel.markup.Channel;

/**
 * Low level connection that exchanges framed messages with a server.
 */

public abstract class Connection
{
    private static final String[] lookupStrings = {
        /* 0 */ decode(""),
        /* 1 */ decode(""),
        /* 2 */ decode(""),
        /* 3 */ decode(""),
        /* 4 */ decode(""),
    };

    /** Version expected in the server's greeting and sent back in the handshake. */
    private static final int PROTOCOL_VERSION = 1;
    
    /** Creates the sockets used by this connection. */
    private Config transport = new DefaultConfig();
    
    private String host;
    private int port;

    private Object lock = new Object();
    private int messageId;
    
    /** Reads incoming data once the connection has been established. */
    private ReaderThread readerThread;
    
    /** Used to send data during the communication phase. */
    private OutputStream output;

    /** Reads the data sent by the server. */
    private ByteReader reader;
    private Socket socket;

    /** Sent with the handshake once the server's greeting has arrived. */
    private PacketEncoder pendingRequest;

    /** Set to a value of true when a valid connection has been made with the server. */
    protected boolean connected;

    /** Set to a value of true once the socket has been opened and the reader thread started. */
    private boolean ready;
    
    /** Forwards connection events to the registered listeners. */
    private EventDispatcher eventDispatcher;
    
    /** Tracks when data was last sent to the server. */
    private long lastSendTime;

    Connection() {}

    private Channel eventBus;
    {
        Class eventClass = classRef != null ? classRef : (classRef = loadClass(lookupStrings[ 0 ]));
        eventBus = new Channel(eventClass);
        eventDispatcher = (EventDispatcher) eventBus.getDispatcher();
    }

    /** Retrieves the object that creates the sockets for this connection. */
    public Config getTransport() {
        return transport;
    }

    /**Sets the value for the settings that are to be used when a connection at socket level is to be made. */
    public void setTransport(Config settings) {
        this.transport = settings;
    }

    public long getLastSendTime() {
        long time = 0;
        synchronized (lock) {
            time = lastSendTime;
        }
        return time;
    }

    /** 
    Retrieves a value of true when the connection to the server is active.
    */
    public synchronized boolean isConnected() {
        return connected;
    }

    /** Listeners and waiting threads are only notified when the connection becomes active. */
    protected synchronized void setConnected(boolean connected) {
        if (this.connected != connected) {
            this.connected = connected;
            if (connected) {
                notifyAll();
                notifyListeners();
            }
        }
    }

    public void addListener(EventDispatcher listener) {
        eventBus.add(listener);
    }

    public void removeListener(EventDispatcher listener) {
        eventBus.remove(listener);
    }

    /**
     * Waits up to 30 seconds for the connection to become active.
     * 
     * @throws IOException If the wait is interrupted, the socket is not open, or the connection
     * did not become active in time.
     */
    public synchronized void awaitReady() throws IOException {
        try {
            if (!connected) wait(30000);
        }
        catch (InterruptedException exception) {
            throw new IOException(lookupStrings[ 3 ]);
        }
        if (!ready) {
            throw new IOException(lookupStrings[ 2 ]);
        }
        if (!connected) {
            close();
            throw new IOException(lookupStrings[ 4 ]);
        }
    }

    /**
     * Implement this method for handling input and output errors.
     * 
     * @param exception - IOException thrown with the associated error that occurred.
     */
    void onIoError(IOException exception) {}

    /**
    * Handles a name message received from the server.
    */
    void onNameMessage(NameMessage packet) throws IOException {}

    /** Handles an id and description received from the server. */
    void onIdNameMessage(Kind kind) throws IOException {}

    /**
     * Handles the incoming data transmitted from a communication channel.
     * 
     * @param packet - Data message retrieved from the server.
     * @throws IOException If an error occurs while the data is processed.
     */
    void onDataMessage(DataMessage packet) throws IOException {}

    /**
     * Called with the version received in the server's greeting.
     * 
     * @param status - The version sent by the server.
     * @throws IOException If an error occurs while processing the event message.
     */
    void onStatus(int status) throws IOException {}

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Returns a value of true while the socket is open.
     */
    public synchronized boolean isReady() {
        return ready;
    }

    /**
    Reports an exception to the listeners of the connection.
    
    @param exception Identifies the cause of the error.
    */
    protected void reportError(Exception exception) {
        ConnectionEvent event = new ConnectionEvent(this);
        event.setException(exception);
        eventDispatcher.onError(event);
    }

    protected void notifyListeners() {
        ConnectionEvent event = new ConnectionEvent(this);
        eventDispatcher.onStateChanged(event);
    }

    /**
     * Establishes a connection using the information retrieved from a connect request.
     * 
     * @param request
     *            - ConnectRequest that contains the connection parameters.
     */
    public void connect(ConnectRequest request) throws IOException {
        PacketEncoder encoder = new PacketEncoder(this);
        encoder.setCookie(request.getCookie());
        open(request.getHost(), request.getPort(), encoder);
    }

    synchronized void open(String host, int port, PacketEncoder encoder) throws IOException {
        this.host = host;
        this.port = port;
        socket = transport.createSocket(host, port);
        reader = new ByteReader(new BufferedInputStream(socket.getInputStream()));
        output = socket.getOutputStream();
        this.pendingRequest = encoder;

        // The reader thread is only started when no socket was open yet.
        if (!ready) {
            readerThread = new ReaderThread(this);
            readerThread.setDaemon(true);
            readerThread.start();
        }
        ready = true;
        messageId = ((int) (Math.random() * 0xffff) + 1);
    }

    synchronized void close() {
        if (!ready) {
            return;
        }
        ready = false;
        connected = false;
        readerThread.running = false;
        try {
            reader.close();
            output.close();
            socket.close();
        } catch (IOException exception) {}
        notifyAll();
    }

    public void sendKeepAlive() {
        sendFrame(5, new byte[ 0 ]);
    }

    void sendDisconnect() {
        sendFrame(4, new byte[ 0 ]);
    }

    void sendHandshake(PacketEncoder encoder) {
        PacketWriter writer = new PacketWriter();
        writer.writeInt(PROTOCOL_VERSION);
        encoder.writeTo(writer);
        sendFrame(1, writer.toByteArray());
    }

    void sendReply(DataMessage reply) {
        PacketWriter writer = new PacketWriter();
        reply.writeTo(writer);
        sendFrame(2, writer.toByteArray());
    }

    private void handleMessage(Message message) throws IOException {
        switch (message.getType()) {
            case 1:
                int version = message.getBody().readInt();
                if (version != PROTOCOL_VERSION) {
                    throw new IOException(lookupStrings[ 1 ] + version + "");
                }
                sendHandshake(pendingRequest);
                pendingRequest = null;
                onStatus(version);
                break;
            case 2:
                try {
                    onDataMessage(new DataMessage(message.getBody()));
                } catch (IOException exception) {}
                break;
            case 4:
                // Answers the message, then handles the first known tag it carries.
                sendDisconnect();
                TagMap tags = new TagMap(message.getBody());
                if (tags.containsTag(5)) {
                    StringTokenizer tokens = new StringTokenizer(tags.getString(5), "");
                    String host = tokens.nextToken();
                    int port = tokens.hasMoreTokens() ? Integer.parseInt(tokens.nextToken()) : getPort();
                    PacketEncoder encoder = new PacketEncoder(this);
                    encoder.setCookie(tags.getBytes(6));
                    socket.close();
                    open(host, port, encoder);
                } else if (tags.containsTag(8)) {
                    int trackerId = tags.getInt(8);
                    String description = tags.getString(4);
                    onIdNameMessage(new Kind(trackerId, description));
                } else if (tags.containsTag(9)) {
                    int itemId = tags.getInt(9);
                    String text = tags.getString(11);
                    onNameMessage(new NameMessage(itemId, text));
                }
                break;
        }
    }

    private void sendFrame(int messageType, byte data[]) {
        synchronized (lock) {
            Message message = new Message(messageType, messageId, data);
            try {
                PacketWriter writer = new PacketWriter();
                message.writeTo(writer);
                output.write(writer.toByteArray());
                output.flush();
                lastSendTime = System.currentTimeMillis();
                messageId++;
                messageId &= 0xffff;
            } catch (IOException exception) {}
        }
    }

    static Class loadClass(String label) {
        try {
            return Class.forName(label);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    static Class classRef;

    static ByteReader getReader(Connection connection) {
        return connection.reader;
    }

    static void dispatchMessage(Connection connection, Message message) throws IOException {
        connection.handleMessage(message);
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
} // End of Connection class definition
