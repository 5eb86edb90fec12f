/*
 * Wraps a protocol-level activity session as an IMsnActivitySession. The query and control methods
 * forward directly to the wrapped session. The constructor registers text and status helpers on
 * that session, and these call back into the package-private fire methods. Each fire method builds
 * an MsnActivitySessionEvent whose source is this wrapper and passes it to one dispatcher object
 * taken from a Channel. That same Channel holds the listeners added and removed through the public
 * methods.
 */
package com.bravirel.jbuddy.msn;

import com.bravirel.jbuddy.IMsnClient;

import java.io.IOException;

public class MsnActivitySessionImpl implements IMsnActivitySession {
    final com.bravirel.proto.msn.activity.ActivitySession session;
    /**
     * Holds the listeners registered through add/removeActivitySessionListener; the constructor
     * creates it for the listener interface class.
     */
    final com.bravirel.markup.Channel listenerList;
    /**
     * Dispatcher taken from listenerList and cast to the listener interface; every fire method
     * delivers its event through this one object.
     */
    final IMsnActivitySessionListener listener;
    final MsnClient client;
    /**
     * Listener interface class, shared by all instances; the first construction looks it up by
     * name and later constructions reuse it.
     */
    static Class listenerType;
    private static final String LISTENER_TYPE_NAME;

    static {
        // Decodes the obfuscated constant.
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int mask;
            // The masks cycle with period five by character position; position 5 leaves remainder
            // 0 and gets mask 119.
            switch (index % 5) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 11;
                    break;
                default:
                    mask = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        LISTENER_TYPE_NAME = new String(chars).intern();
    }

    MsnActivitySessionImpl(MsnClient client, com.bravirel.proto.msn.activity.ActivitySession session) {
        // On the first construction listenerType is null, so loadClass resolves the listener class
        // by name and caches it in the static field; later constructions take the cached value.
        listenerList = new com.bravirel.markup.Channel(
                listenerType == null ? (listenerType = loadClass(LISTENER_TYPE_NAME)) : listenerType);
        listener = (IMsnActivitySessionListener) listenerList.getDispatcher();
        this.client = client;
        this.session = session;

        // The helpers receive this wrapper and are registered only after every field is set, so a
        // callback reaching a fire method finds listener and client already assigned.
        session.addTextListener(new TextUtil(this));
        session.addStatusListener(new StatusUtil(this));
    }

    public int getAppId() {
        return session.getAppId();
    }

    public String getAppName() {
        return session.getAppName();
    }

    public IMsnClient getClient() {
        return client;
    }

    public String getParticipant() {
        return session.getParticipant();
    }

    public boolean isOutgoing() {
        return session.isOutgoing();
    }

    public void addActivitySessionListener(IMsnActivitySessionListener l) {
        listenerList.add(l);
    }

    public void removeActivitySessionListener(IMsnActivitySessionListener l) {
        listenerList.remove(l);
    }

    public boolean isOnline() {
        return session.isOnline();
    }

    public void invite() throws IOException {
        session.invite();
    }

    public void accept() throws IOException {
        session.accept();
    }

    public void decline() throws IOException {
        session.decline();
    }

    public void sendCommand(String cmd) throws IOException {
        session.sendCommand(cmd);
    }

    public void close() {
        session.close();
    }

    /**
     * The fire methods create a fresh event per call and rely on the dispatcher to reach the
     * registered listeners.
     */
    void fireAccepted() {
        MsnActivitySessionEvent evt = new MsnActivitySessionEvent(this);
        listener.accepted(evt);
    }

    void fireCanceled() {
        MsnActivitySessionEvent evt = new MsnActivitySessionEvent(this);
        listener.canceled(evt);
    }

    void fireDeclined() {
        MsnActivitySessionEvent evt = new MsnActivitySessionEvent(this);
        listener.declined(evt);
    }

    void fireIncomingCommand(String command) {
        MsnActivitySessionEvent evt = new MsnActivitySessionEvent(this);
        // Only this event carries command text; the other fire methods leave the command field
        // unset.
        evt.command = command;
        listener.incomingCommand(evt);
    }

    void fireLostConnection(Exception ex) {
        MsnActivitySessionEvent evt = new MsnActivitySessionEvent(this);
        // The exception travels in the event's exception field; the other fire methods leave it
        // unset.
        evt.exception = ex;
        listener.lostConnection(evt);
    }

    void fireReady() {
        MsnActivitySessionEvent evt = new MsnActivitySessionEvent(this);
        listener.ready(evt);
    }

    /**
     * Converts a missing class into NoClassDefFoundError, which is an Error, so the constructor
     * needs no checked-exception handling and the original message is kept.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
