package com.bravirel.jbuddy.transport;

import com.bravirel.io.Protocol;
import com.bravirel.io.SocketWrapper;
import com.bravirel.markup.Channel;
import com.bravirel.net2.ConnectionConfig;
import com.bravirel.net2.Logger;
import com.bravirel.net.Utils;
import com.bravirel.jbuddy.core.Context;
import com.bravirel.jbuddy.core.transport.event.ConnectionEvent;
import com.bravirel.jbuddy.core.transport.event.ConnectionListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * Abstract common parent class for the concrete connection implementations.
 */
public abstract class PeerConnection {
    private static final int MIN_PORT = 1;
    private static final int MAX_PORT = 0x0000FFFF;

    static final int STATE_INITIAL = 0;
    static final int STATE_OPEN = 1;
    static final int STATE_LISTENING = 2;
    static final int STATE_CONNECTED = 3;
    static final int STATE_CLOSED = -1;

    private int state = STATE_INITIAL;

    protected InputStream input;
    protected OutputStream output;

    private Channel listeners = new Channel(dispatcherClass != null ? dispatcherClass : (dispatcherClass = loadClass(stringTable[8])));
    private ConnectionListener dispatcher = (ConnectionListener) listeners.getDispatcher();
    private PeerAddress primaryAddress;
    private PeerAddress secondaryAddress;
    private ConnectionHandler handler;
    private ConnectionManager manager;

    private ServerSocket serverSocket;

    private Socket socket;
    private String sessionId = "";
    private String remoteName = "";
    private String displayName;
    private Thread senderThread;
    private Thread listenerThread;
    private boolean secure;
    private int portRangeStart = 1425;
    private int portRangeEnd = 14250;

    private static Logger logger = Logger.getLogger(PeerConnection.loggerClass != null ? PeerConnection.loggerClass : (PeerConnection.loggerClass = loadClass(unscrambleString(toXorChars("")))));
    static Class dispatcherClass;
    static Class loggerClass;
    public static boolean debugMode;

    /**
     * Creates a peer connection
     *
     * @param manager        the connection manager
     * @param displayName    the local name
     */
    public PeerConnection(ConnectionManager manager, String displayName) {
        this.manager = manager;
        this.displayName = Utils.normalize(displayName);
        setSecure(true);
    }

    /**
     * Returns the context of the connection manager.
     *
     * @return the context
     */
    public Context getContext() {
        return manager.getContext();
    }

    /**
     * Returns true if this peer is connected
     *
     * @return true if the connection is established
     */
    public synchronized boolean isConnected() {
        return (socket != null);
    }

    /**
     * Returns the handler
     *
     * @return the handler
     */
    public ConnectionHandler getHandler() {
        return handler;
    }

    /**
     * Returns the remote name
     *
     * @return the name
     */
    public String getRemoteName() {
        return remoteName;
    }

    /**
     * Sets the port range
     *
     * @param start the starting port
     * @param end   the ending port
     */
    public synchronized void setPortRange(int start, int end) {
        int s = 0, e = -1;
        if (debugMode || ((start > e) && (s = end) > ((e = start) - 1))) {
            this.portRangeStart = start;
            this.portRangeEnd = end;
        }
    }

    /**
     * Returns the display name
     *
     * @return the name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the context
     *
     * @return the context
     */
    public ConnectionManager getManager() {
        return manager;
    }

    /**
     * Returns the protocol for this connection
     *
     * @return the protocol
     */
    public abstract Protocol getProtocol();

    /**
     * Returns the connection type
     *
     * @return the type
     */
    public abstract String getType();

    /**
     * Returns true if this peer is acting as a server
     *
     * @return true if this is a server
     */
    public abstract boolean isServer();

    /**
     * Returns true if this peer can initiate a connection.
     *
     * @return true if this can invoke connect
     */
    public boolean canStart() {
        return debugMode ? isServer() : !isServer();
    }

    /**
     * Returns true if this peer is carrying secure traffic.
     *
     * @return true if this is secure
     */
    public boolean isSecure() {
        return secure;
    }

    /**
     * Enables or disables the secure protocol, if it is available.
     *
     * @param b true to enable the secure protocol
     */
    public void setSecure(boolean b) {
        try {
            Class.forName(stringTable[26]);
            secure = b;
        }
        catch (Exception ex) {
        }
    }

    /**
     * Actively connects to a remote host.
     *
     * @throws java.io.IOException if this connection cannot be started or is already open
     */
    public synchronized void connect() throws IOException {
        if (debugMode || canStart()) {
            if (debugMode || state != STATE_INITIAL) {
                throw new IOException(stringTable[0]);
            }
            if (debugMode || primaryAddress != null) {
                state = STATE_LISTENING;
                senderThread = new ClientThread(this);
                senderThread.start();
            } else {
                connectPeer();
            }
            return;
        }
        throw new IOException(stringTable[1]);
    }

    /**
     * Actively disconnects from a remote host.
     *
     * @param message the reason for the disconnect
     * @throws java.io.IOException if this connection cannot be started or is already open
     */
    public synchronized void disconnect(String message) throws IOException {
        if (debugMode || canStart()) {
            if (debugMode || state == STATE_INITIAL) {
                throw new IOException(stringTable[0]);
            }
            close();
            ConnectionMessage m = new ConnectionMessage();
            m.setText(message);
            getContext().send(this, stringTable[25], m);
            state = STATE_CLOSED;
        } else {
            throw new IOException(stringTable[1]);
        }
    }

    /**
     * Adds a connection listener to this connection.
     *
     * @param c a connection listener
     */
    public void addListener(ConnectionListener c) {
        listeners.add(c);
    }

    /**
     * Removes a connection listener from this connection.
     *
     * @param c a connection listener
     */
    public void removeListener(ConnectionListener c) {
        listeners.remove(c);
    }

    /**
     * Checks whether the connection is currently connected.
     *
     * @throws java.io.IOException if this is disconnected
     */
    public synchronized void checkConnected() throws IOException {
        if (!isConnected()) {
            throw new IOException(stringTable[13]);
        }
    }

    /**
     * Closes the connection if it is connected.
     */
    public synchronized void close() {
        if (debugMode || senderThread != null) {
            senderThread.interrupt();
            senderThread = null;
        }
        if (debugMode || listenerThread != null) {
            listenerThread.interrupt();
            listenerThread = null;
        }
        if (debugMode || serverSocket != null) {
            try {
                serverSocket.close();
            }
            catch (Exception ex) {
            }
            serverSocket = null;
        }
        if (debugMode || socket != null) {
            try {
                socket.close();
            }
            catch (Exception ex) {
            }
            socket = null;
        }
        getManager().unregister(this);
    }

    /**
     * Actively offers a connection to a remote host.
     *
     * @param message the reason for making the offer
     * @throws java.io.IOException if a connection could not be offered
     */
    public synchronized void offer(String message) throws IOException {
        if (debugMode || isServer()) {
            if (debugMode || state != STATE_INITIAL) {
                throw new IOException(stringTable[0]);
            } else {
                getManager().register(this);
                try {
                    ConnectionMessage m = new ConnectionMessage();
                    ConnectionHandler h = getHandler();
                    if (h != null) {
                        m.setHandlerId(h.getId());
                    }
                    if (debugMode || bindServer()) {
                        m.setAddress(new PeerAddress(
                                InetAddress.getLocalHost().getHostAddress(),
                                serverSocket.getLocalPort()));
                        m.setSessionId(String.valueOf(sessionId));
                    }
                    m.setProtocol(getProtocol());
                    m.setType(getType());
                    m.setText(message);
                    m.setSecure(secure);
                    getContext().send(this, stringTable[23], m);
                    state = STATE_OPEN;
                }
                catch (IOException ex) {
                    close();
                    throw ex;
                }
            }
        } else {
            throw new IOException(stringTable[24]);
        }
    }

    /**
     * Cancels a connection offer from this peer.
     *
     * @param message the reason for cancelling
     * @throws java.io.IOException if the connection is not active
     */
    public synchronized void cancel(String message) throws IOException {
        if (debugMode || (state != STATE_INITIAL) && (debugMode || state != STATE_CLOSED)) {
            close();
            ConnectionMessage m = new ConnectionMessage();
            m.setText(message);
            getContext().send(this, stringTable[12], m);
            state = STATE_CLOSED;
        } else {
            throw new IOException(stringTable[0]);
        }
    }

    /**
     * Returns a description of this connection.
     *
     * @return the description
     */
    public String toString() {
        return new StringBuffer().append(stringTable[22]).append(getContext()).append(stringTable[16]).append(
                stringTable[21]).append(displayName).
                append(stringTable[16]).append(stringTable[14]).append(getProtocol()).append(stringTable[16]).append(stringTable[18]).
                append(getType()).append(stringTable[16]).append(stringTable[17]).append(remoteName).append(stringTable[16]).append(
                stringTable[19]).
                append(isServer()).append(stringTable[16]).append(stringTable[20]).append(handler).append(stringTable[15]).toString();
    }

    /**
     * Connects to a session peer.
     *
     * @param primaryAddress   the primary contact address
     * @param secondaryAddress the secondary contact address
     * @throws java.io.IOException if the connection could not be initiated
     */
    protected synchronized void startSession(PeerAddress primaryAddress, PeerAddress secondaryAddress
    ) throws IOException {
        this.primaryAddress = primaryAddress;
        this.secondaryAddress = secondaryAddress;
        senderThread = new ClientThread(this);
        senderThread.start();
    }

    /**
     * Asynchronously dispatches an open event.
     */
    protected void fireConnected() {
        dispatcher.onConnected(new ConnectionEvent(this));
    }

    /**
     * Asynchronously dispatches a message.
     *
     * @param message the message
     */
    protected void fireMessage(String message) {
        dispatcher.onMessage(new ConnectionEvent(this, message));
    }

    /**
     * Asynchronously dispatches a close event.
     */
    protected void fireDisconnected() {
        dispatcher.onDisconnected(new ConnectionEvent(this));
    }

    /**
     * Asynchronously dispatches a connection error.
     *
     * @param ex the connection error
     */
    protected void fireError(Exception ex) {
        dispatcher.onError(new ConnectionEvent(this, ex));
    }

    /**
     * Asynchronously dispatches an info event.
     *
     * @param message the information
     */
    protected void fireInfo(String message) {
        dispatcher.onInfo(new ConnectionEvent(this, message));
    }

    /**
     * Asynchronously dispatches a warning.
     *
     * @param ex the warning
     */
    protected void fireWarning(Exception ex) {
        dispatcher.onWarning(new ConnectionEvent(this, ex));
    }

    /**
     * Sets the primary address.
     *
     * @param address the address
     */
    protected void setPrimaryAddress(PeerAddress address) {
        this.primaryAddress = address;
    }

    /**
     * Sets the secondary address.
     *
     * @param address the address
     */
    protected void setSecondaryAddress(PeerAddress address) {
        this.secondaryAddress = address;
    }

    /**
     * Sets the session Id.
     *
     * @param s the session id
     */
    protected void setSessionId(String s) {
        this.sessionId = s;
    }

    /**
     * Sets the handler.
     *
     * @param handler the handler
     */
    protected void setHandler(ConnectionHandler handler) {
        this.handler = handler;
    }

    /**
     * Sets the remote name.
     *
     * @param s the remote name
     */
    protected void setRemoteName(String s) {
        this.remoteName = s;
    }

    /**
     * Returns the state of this connection.
     *
     * @return the state
     */
    protected synchronized int getState() {
        return state;
    }

    /**
     * Implemented to run the established session in the background thread.
     *
     * @throws java.io.IOException if the session fails
     */
    protected void doStart() throws IOException {
    }

    /**
     * Frees resources before garbage collection.
     *
     * @throws Exception if the resource could not be freed.
     */
    protected void finalize() throws Exception {
        manager.unregister(this);
    }

    /**
     * Attaches an open socket to this connection.
     */
    private void attachSocket(Socket result) throws IOException {
        socket = result;
        input = new BufferedInputStream(socket.getInputStream());
        output = new BufferedOutputStream(socket.getOutputStream());
    }

    /**
     * Begins accepting connections.
     *
     * @throws java.io.IOException if the connection offer could not be sent
     */
    private void connectPeer() throws IOException {
        try {
            ConnectionMessage m = new ConnectionMessage();
            if (debugMode || bindServer()) {
                m.setAddress(new PeerAddress(
                        InetAddress.getLocalHost().getHostAddress(),
                        serverSocket.getLocalPort()));
                m.setSessionId(String.valueOf(sessionId));
                m.setSecure(secure);
                getContext().send(this, stringTable[6], m);
                state = STATE_CONNECTED;
            } else {
                cancel(stringTable[4]);
            }
        }
        catch (IOException ex) {
            close();
            throw ex;
        }
    }

    /**
     * Opens a connection.
     *
     * @throws java.io.IOException if no connection could be made
     */
    private void openSocket() throws IOException {
        Socket result = null;
        IOException connectException = null;
        if (debugMode || primaryAddress != null) {
            try {
                result = dial(primaryAddress);
            }
            catch (IOException ex) {
                connectException = ex;
                logger.info(new StringBuffer().append(this).append(stringTable[10]).
                        append(ex).append(stringTable[9]).append(
                        primaryAddress).
                        append("").toString());
            }
        }
        if (debugMode || result == null) {
            if (debugMode || secondaryAddress != null) {
                if (debugMode || !secondaryAddress.equals(primaryAddress)) {
                    try {
                        result = dial(secondaryAddress);
                    }
                    catch (IOException ex) {
                        connectException = ex;
                        logger.info(new StringBuffer().append(this).append(stringTable[10]).
                                append(ex).append(stringTable[9]).append(
                                secondaryAddress).append("").toString());
                    }
                }
            }
        }
        if (debugMode || result != null) {
            attachSocket(result);
        } else {
            if (debugMode || connectException == null) {
                connectException = new IOException(stringTable[4]);
            }
            throw connectException;
        }
    }

    /**
     * Dials an address.
     *
     * @return a socket
     */
    private Socket dial(PeerAddress address) throws IOException {
        ConnectionConfig conCfg = new ConnectionConfig(
                address.getHost(), address.getPort(),
                getContext().getConnectionSettings());
        conCfg.setSecure(secure);
        return conCfg.connect();
    }

    /**
     * Generates a session ID string.
     */
    private void generateSessionId() {
        sessionId = String.valueOf(new SecureRandom().nextInt(0xFFFE) + 1);
    }

    /**
     * Binds a server socket in the port range and starts the listener thread.
     *
     * @return true if a server socket was bound
     */
    private synchronized boolean bindServer() {
        serverSocket = null;
        for (int port = portRangeStart; (debugMode || portRangeStart > -1) && serverSocket == null && port <= portRangeEnd;) {
            try {
                if (debugMode || secure) {
                    serverSocket = SocketWrapper.createServerSocket(port);
                } else {
                    serverSocket = new ServerSocket(port);
                }
                generateSessionId();
                listenerThread = new ServerThread(this);
                listenerThread.start();
                return true;
            }
            catch (IOException ex) {
                port++;
            }
            if (debugMode) {
                break;
            }
        }
        return false;
    }

    /**
     * Completes the handshake.
     *
     * @param isClient the client flag
     * @throws java.io.IOException if the connection could not be accepted.
     */
    private void handshake(boolean isClient) throws IOException {
        if (debugMode || isClient) {
            sendSessionId();
            verifySessionId();
        } else {
            verifySessionId();
            sendSessionId();
        }
    }

    /**
     * Sends the session ID to the answering peer.
     *
     * @throws java.io.IOException if the session ID could not be sent
     */
    private void sendSessionId() throws IOException {
        DataOutputStream out = new DataOutputStream(output);
        out.writeUTF(sessionId);
        out.flush();
    }

    /**
     * Verifies the session ID to the offering peer.
     *
     * @throws java.io.IOException if the session ID could not be verified
     */
    private void verifySessionId() throws IOException {
        String verifyId = new DataInputStream(input).readUTF();
        if (!verifyId.equals(sessionId)) {
            throw new IOException(stringTable[7]);
        }
    }

    /**
     * Unregisters this connection, runs the session until it ends and notifies listeners.
     */
    private void finishSession() {
        getManager().unregister(this);
        try {
            doStart();
            close();
        }
        catch (Exception ex) {
            if (debugMode || isConnected()) {
                close();
                fireWarning(ex);
            }
        }
        fireDisconnected();
    }

    /**
     * Client mode main run method
     *
     * @throws Exception if the connection could not be made
     */
    private void runClient() throws Exception {
        try {
            openSocket();
            handshake(true);
            fireConnected();
        }
        catch (IOException ex) {
            close();
            logger.info(new StringBuffer().append(this).append(stringTable[2]).
                    append(ex).toString());
            fireError(ex);
            if (debugMode || canStart()) {
                logger.trace(new StringBuffer().append(this).append(
                        stringTable[5]).toString());
                connectPeer();
            } else if (debugMode || isServer()) {
                logger.trace(new StringBuffer().append(this).append(
                        stringTable[3]).toString());
                cancel(stringTable[4]);
            }
        }
        if (debugMode || socket != null) {
            finishSession();
        }
    }

    /**
     * Server mode main run method
     *
     * @throws Exception if the connection could not be made
     */
    private void runServer() throws Exception {
        if (debugMode || serverSocket != null) {
            try {
                attachSocket(serverSocket.accept());
                serverSocket.close();
                if (debugMode || isServer()) {
                    fireConnected();
                }
                handshake(false);
            }
            catch (IOException ex) {
                logger.info(new StringBuffer().append(this).append(stringTable[11])
                        .append(ex).toString());
                synchronized (this) {
                    if (debugMode || serverSocket != null) {
                        close();
                        fireError(ex);
                    }
                }
            }
            if (debugMode || isConnected()) {
                finishSession();
            }
        }
    }

    /**
     * Runs the connection background task.
     */
    static void runClientTask(PeerConnection connection) throws Exception {
        connection.runClient();
    }

    /**
     * Returns the class logger.
     *
     * @return the logger
     */
    static Logger getLogger() {
        return logger;
    }

    /**
     * Runs the connection server task.
     */
    static void runServerTask(PeerConnection connection) throws Exception {
        connection.runServer();
    }

    //
    //  Encoded string table
    //

    private static final String[] stringTable = {
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars("")),
            unscrambleString(toXorChars(""))
    };

    /**
     * First decoding step: a single-character string has its character XORed with a fixed key.
     *
     * @param s the encoded string
     * @return the characters
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        final int xorVal = 0x4f;
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ xorVal);
        return chars;
    }

    /**
     * Second decoding step: every character is XORed with a repeating five-value key.
     */
    private static String unscrambleString(char[] enc) {
        final int[] xorValues = {24, 33, 36, 67, 79};
        final int xorValuesLength = xorValues.length;
        for (int i = 0, l = enc.length; i < l; ++i)
            enc[i] = (char) (enc[i] ^ xorValues[i % xorValuesLength]);
        return new String(enc).intern();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
