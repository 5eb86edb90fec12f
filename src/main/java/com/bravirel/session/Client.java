/*
 * Represents one channel over a shared Session. It is created with or without credentials, reports
 * a connection once the first response frame arrives, then sends text with login and turns later
 * responses into message events. Outgoing text and incoming responses use one little-endian
 * layout: a 6-byte header, an int length and the encoded bytes. The loggedIn flag orders the
 * calls: login throws until a first response has set it, and logout clears it. initialize is
 * reached from both onConnect and the first response, but it schedules its ClientTask only once.
 */
package com.bravirel.session;

import com.bravirel.c.c.b.events.ClientEvent;
import com.bravirel.c.c.b.events.Listener;
import com.bravirel.comm.protocol.session.model.ClientInfo;
import com.bravirel.comm.protocol.session.model.Exchange;
import com.bravirel.comm.protocol.session.model.Frame;
import com.bravirel.comm.protocol.session.model.Responder;
import com.bravirel.io.EndianDataInputStream;
import com.bravirel.io.EndianOutputStream;
import com.bravirel.common.Guid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Client extends Channel {

    /**
     * Built from a class that is looked up by name from the string table, resolved once and kept
     * in cachedClass. A failed lookup surfaces as NoClassDefFoundError from findClass.
     */
    protected final com.bravirel.markup.Channel connector = new com.bravirel.markup.Channel((Client.cachedClass == null) ? (Client.cachedClass = Client.findClass(Client.strings[0])) : Client.cachedClass);
    /**
     * Events raised by dispatchMessage and dispatchConnected go to this dispatcher taken from the
     * connector, not directly to the listeners passed to addListener.
     */
    protected final Listener listener = (Listener) this.connector.getDispatcher();
    protected ClientInfo session;
    protected boolean hasCredentials;
    /**
     * Set by the first response frame and cleared by logout. It gates login and decides how
     * handleResponse reads the data.
     */
    private boolean loggedIn;
    /**
     * Guards initialize so that its task is scheduled at most once per Client; logout does not
     * reset it.
     */
    private boolean initialized;
    static Class cachedClass;

    /**
     * Builds a credentialed client from the given type and username. getType returns this type,
     * and sendPacket stamps it on every outgoing frame.
     */
    public static Client create(Session session, int type, String username) {
        Client client = new Client(session);

        client.hasCredentials = true;
        client.session = new ClientInfo(type, username);

        return client;
    }

    /**
     * Builds a client without credentials, backed by a default ClientInfo.
     */
    public static Client create(Session session) {
        Client client = new Client(session);

        client.hasCredentials = false;
        client.session = new ClientInfo();

        return client;
    }

    private Client(Session session) {
        super(session);
    }

    public int getType() {
        return this.session.getType();
    }

    public String getUsername() {
        return this.session.getUsername();
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public boolean isCredentialed() {
        return this.hasCredentials;
    }

    public void addListener(Listener listener) {
        this.connector.add(listener);
    }

    public void removeListener(Listener listener) {
        this.connector.remove(listener);
    }

    /**
     * Throws until a first response has arrived. The packet is an int 128, a short 8, an int
     * length, the encoded bytes and then two zero bytes. The length counts those two zero bytes,
     * so text that encodes to 5 bytes gets length 7 and a 17-byte packet (4+2+4+5+2).
     */
    public void login(String s) throws IOException {
        try {
            if (!this.loggedIn) {
                throw new IOException(Client.strings[2]);
            }
        }
        catch (IOException ex) {
            throw ex;
        }

        EndianOutputStream endianOutputStream = new EndianOutputStream();

        endianOutputStream.setBigEndian(false);
        endianOutputStream.writeInt(128);
        endianOutputStream.writeShort(8);

        byte[] bytes = s.getBytes(Client.strings[1]);

        endianOutputStream.writeInt(bytes.length + 2);
        endianOutputStream.write(bytes);

        byte[] terminator = new byte[2];

        endianOutputStream.write(terminator);

        byte[] packet = endianOutputStream.toByteArray2();

        this.sendPacket(packet);
    }

    /**
     * The flag is cleared before the parent logout, so the next response is handled as a new first
     * response. initialize then does nothing, because initialized stays set.
     */
    public void logout() {
        this.loggedIn = false;
        super.logout();
    }

    void dispatchMessage(String text) {
        ClientEvent clientEvent = new ClientEvent(this);

        clientEvent.setMessage(text);
        this.listener.onMessage(clientEvent);
    }

    void dispatchConnected() {
        ClientEvent clientEvent = new ClientEvent(this);

        this.listener.onConnected(clientEvent);
    }

    protected Responder getResponder() {
        return this.session;
    }

    protected Guid getFactory() {
        return Client.factory;
    }

    protected long getSize() {
        return 0L;
    }

    protected InputStream openInputStream() throws IOException {
        return null;
    }

    protected OutputStream openOutputStream() throws IOException {
        return null;
    }

    protected void onConnect() {
        this.initialize();
    }

    /**
     * Only frames whose flags are exactly 0 are read as responses; frames with any flag set are
     * ignored here.
     */
    protected void handlePacket(Exchange exchange) throws Exception {
        Frame frame = exchange.getFrame();
        try {
            if (frame.getFlags() == 0) {
                this.handleResponse(exchange.getData());
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Tags the frame with this channel's id and the client's type before the bytes go to
     * transferBytes.
     */
    private void sendPacket(byte[] bytes) throws IOException {
        Frame frame = new Frame();

        frame.setChannelId(this.getId());
        frame.setType(this.getType());
        this.transferBytes(frame, bytes);
    }

    private void handleResponse(byte[] data) throws IOException {
        if (this.loggedIn) {
            try {
                EndianDataInputStream endianDataInputStream = new EndianDataInputStream(data, false);

                // Skipping 6 bytes passes the int and short that the same layout, as written by
                // login, places ahead of the length.
                endianDataInputStream.skip(6L);

                int length = endianDataInputStream.readInt();
                byte[] bytes = endianDataInputStream.readBytes(length);
                String s = new String(bytes, Client.strings[1]);

                if (s.endsWith("")) {
                    s = s.substring(0, s.length() - 1);
                }

                this.dispatchMessage(s);
            }
            catch (IOException ex2) {
                throw ex2;
            }
        }
        else {
            // the first response marks the connection as established
            this.initialize();
            this.loggedIn = true;
            // Dispatched after the flag is set, so a listener may call login from onConnected
            // without it throwing.
            this.dispatchConnected();
        }
    }

    /**
     * Synchronized so that onConnect and a first response on different threads cannot both pass
     * the flag check and schedule two tasks.
     */
    private synchronized void initialize() {

    	try {
            if (!this.initialized) {
                this.initialized = true;

                ClientTask clientTask = new ClientTask(this);
                ClientTask.schedule(clientTask);
            }
        }
        catch (RuntimeException ex3) {
            throw ex3;
        }

    }

    static Class findClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Gives code in the same package access to the private sendPacket.
     */
    static void sendRaw(Client client, byte[] bytes) throws IOException {
        client.sendPacket(bytes);
    }

    public static final Guid factory;
    private static final String[] strings;

    // decodes the string table
    static {
        char[] charArray;

        charArray = "".toCharArray();

        // Each character is XORed with a key that cycles with the index modulo 5. All four entries
        // use the same keys.
        for (int n = 0; n < charArray.length; n++) {
            charArray[n] ^= (char) ((n % 5) != 0 ? ((n % 5) != 1 ? ((n % 5) != 2 ? ((n % 5) != 3 ? 122 : 12) : 8) : 119) : 81);
        }

        (strings = new String[4])[0] = new String(charArray).intern();
        charArray = "".toCharArray();

        for (int n = 0; n < charArray.length; n++) {
            charArray[n] ^= (char) ((n % 5) != 0 ? ((n % 5) != 1 ? ((n % 5) != 2 ? ((n % 5) != 3 ? 122 : 12) : 8) : 119) : 81);
        }

        Client.strings[1] = new String(charArray).intern();
        charArray = "".toCharArray();

        for (int n = 0; n < charArray.length; n++) {
            charArray[n] ^= (char) ((n % 5) != 0 ? ((n % 5) != 1 ? ((n % 5) != 2 ? ((n % 5) != 3 ? 122 : 12) : 8) : 119) : 81);
        }

        Client.strings[2] = new String(charArray).intern();
        charArray = "".toCharArray();

        for (int n = 0; n < charArray.length; n++) {
            charArray[n] ^= (char) ((n % 5) != 0 ? ((n % 5) != 1 ? ((n % 5) != 2 ? ((n % 5) != 3 ? 122 : 12) : 8) : 119) : 81);
        }

        Client.strings[3] = new String(charArray).intern();

        Guid esFactory;

        // Entry 3 must parse as a Guid. A failure is printed and rethrown, which makes loading
        // Client fail.
        try {
            esFactory = new Guid(Client.strings[3]);
        }
        catch (Exception e) {
            e.printStackTrace();

            throw new RuntimeException(e.getMessage());
        }

        factory = esFactory;
    }
}
