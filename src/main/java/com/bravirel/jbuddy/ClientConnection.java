package com.bravirel.jbuddy;

import com.bravirel.messaging.Message2;
import java.io.IOException;

/**
 * The base of the protocol clients: the connection state, the buddy, permit
 * and deny lists, and the keep-alive that runs while the client is online.
 * A subclass talks to the protocol's server.
 */
public abstract class ClientConnection implements IClient, KeepAliveHandler {
    public static boolean flag;
    public static int count, counter;

    /** the gateway: it is told of the client's events and errors */
    protected IGateway errorHandler;
    protected final int protocol;
    protected String name = "";
    protected String nickName = "";
    protected final BuddyList allBuddies = new BuddyList(1);
    protected final BuddyList permitList = new BuddyList(2);
    protected final BuddyList denyList = new BuddyList(3);
    private boolean connected;
    private boolean online;
    private boolean secure;
    private int permitMode;
    private PollThread poller;

    public ClientConnection(IGateway gateway, Message2 login) {
        this(gateway, login.getCount());
    }

    public ClientConnection(IGateway gateway, int protocol) {
        this.errorHandler = gateway;
        this.protocol = protocol;
        allBuddies.attachSession(this);
        permitList.attachSession(this);
        denyList.attachSession(this);
    }

    public int getProtocol() {
        return protocol;
    }

    public String getName() {
        return name;
    }

    public synchronized boolean connect(String host, int port) throws IOException {
        connected = true;
        return true;
    }

    /** @return true once connect has brought the client on line, until it disconnects */
    public synchronized boolean isConnected() {
        return connected && online;
    }

    public synchronized boolean isOnline() {
        return online;
    }

    /** Throws unless the client is on line. */
    public void prepare() throws IOException {
        if (!isOnline()) {
            throw new IOException(name + " is not on line");
        }
    }

    protected synchronized void disconnectSession(boolean remote) {
        connected = false;
        handleStateChange(false);
    }

    /**
     * Goes on or off line; the keep-alive runs while on line.
     */
    protected synchronized void handleStateChange(boolean online) {
        this.online = online;
        if (online && poller == null) {
            poller = new PollThread(this);
            poller.start();
        } else if (!online && poller != null) {
            poller.running = false;
            poller.interrupt();
            poller = null;
        }
    }

    protected void fireEvent(String event, Object data) {
        if (errorHandler != null) {
            errorHandler.handleEvent(this, event, data);
        }
    }

    /** Brings the local lists up to date; a subclass reads them from its server. */
    protected void updateBuddies() {
    }

    /** Empties the buddy list, and the permit and deny lists too when asked. */
    protected void clearBuddies(boolean all) {
        allBuddies.clearBuddies();
        if (all) {
            permitList.clearBuddies();
            denyList.clearBuddies();
        }
    }

    public IBuddyList getBuddyList() {
        return allBuddies;
    }

    public IBuddyList getPermitList() {
        return permitList;
    }

    public IBuddyList getDenyList() {
        return denyList;
    }

    private boolean add(BuddyList list, String name, String nick, String group) {
        Buddy buddy = new Buddy(protocol, name, group);
        if (nick != null && nick.length() > 0) {
            buddy.setDisplayName(nick);
        }
        return list.addNamedBuddy(name, buddy);
    }

    public boolean addBuddy(String name, String nick, String group) throws IOException {
        return add(allBuddies, name, nick, group);
    }

    public boolean addDeny(String name, String nick, String group) throws IOException {
        return add(denyList, name, nick, group);
    }

    public boolean addPermit(String name, String nick, String group) throws IOException {
        return add(permitList, name, nick, group);
    }

    public boolean addBuddyToList(IBuddy buddy, IBuddyList buddies) throws IOException {
        return ((BuddyList) buddies).addNamedBuddy(buddy.getName(), buddy);
    }

    public boolean removeBuddy(String name, String group) throws IOException {
        return allBuddies.removeBuddy(group, name);
    }

    public boolean removeDeny(String name, String group) throws IOException {
        return denyList.removeBuddy(group, name);
    }

    public boolean removePermit(String name, String group) throws IOException {
        return permitList.removeBuddy(group, name);
    }

    public boolean removeBuddyFromList(IBuddy buddy, IBuddyList buddies) throws IOException {
        return ((BuddyList) buddies).removeBuddy(buddy.getGroup(), buddy.getName());
    }

    public boolean setNickName(String nick) throws IOException {
        nickName = nick;
        return true;
    }

    public boolean setPermitMode(int mode) throws IOException {
        permitMode = mode;
        return true;
    }

    public int getPermitMode() {
        return permitMode;
    }

    public Object getConferenceService() throws IOException {
        throw new IOException("no chat rooms on this client");
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure, boolean persist) {
        this.secure = secure;
    }

    /** Sends the client's settings to its server; a subclass knows how. */
    public void sendConfigToServer() throws IOException {
    }

    public long getInterval() {
        return 60000;
    }

    /** Keeps the session with the server alive; a subclass knows how. */
    public void sendKeepAlive() {
    }
}
