package com.bravirel.jbuddy.conference;

import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.net2.Logger;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A chat room. The public calls accept an invitation, create or join a room,
 * send to it and leave it through the hooks a protocol implements; the
 * protocol reports what happens through the fire methods, which reach the
 * listeners of the room's service.
 */
public abstract class AbstractConference implements IConference {
    /** how long a room may take to come on line */
    static final long ONLINE_TIMEOUT = 30000;

    protected final ConferenceBase manager;
    protected final IClient client;
    protected final Logger logger = Logger.getLogger(AbstractConference.class);
    private final Map buddies = new LinkedHashMap();
    private boolean connected;
    private boolean dropped;

    protected AbstractConference(ConferenceBase manager) {
        this.manager = manager;
        this.client = manager.client;
        manager.register(this, true);
    }

    public IClient getClient() {
        return client;
    }

    public String getClientName() {
        return client.getName();
    }

    /** Accepts the invitation this room was made for. */
    public void accept() throws IOException {
        acceptSession();
    }

    /** Creates a room; an empty name makes the protocol choose one. */
    public void create(String name) throws IOException {
        ensureName(name == null || name.length() == 0 ? "" : manager.sanitizeName(name));
    }

    public void join(String name) throws IOException {
        joinRoom(manager.sanitizeName(name));
    }

    public void leave() throws IOException {
        leaveRoom();
    }

    public void sendMessage(IMessage message) throws IOException {
        checkOnline();
        handleMessage(message);
    }

    public synchronized IBuddy[] getBuddies() {
        return (IBuddy[]) buddies.values().toArray(new IBuddy[buddies.size()]);
    }

    // the hooks of a protocol

    protected void acceptSession() throws IOException {
    }

    protected void ensureName(String name) throws IOException {
        joinRoom(name);
    }

    protected void joinRoom(String name) throws IOException {
        throw new IOException("rooms cannot be joined on this client");
    }

    protected void leaveRoom() throws IOException {
    }

    protected void markOffline() {
    }

    protected void handleMessage(IMessage message) throws IOException {
        throw new IOException("messages cannot be sent to this room");
    }

    // what a protocol reports

    protected void checkOnline() throws IOException {
        if (!isOnline()) {
            throw new IOException("the room " + getName() + " is not on line");
        }
    }

    /** Waits until the room comes on line; fails when it goes off line instead. */
    protected synchronized void awaitOnline() throws IOException {
        long end = System.currentTimeMillis() + ONLINE_TIMEOUT;
        while (!connected) {
            long left = end - System.currentTimeMillis();
            if (left <= 0 || dropped) {
                throw new IOException("the room " + getName() + " did not come on line");
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new IOException(e.toString());
            }
        }
    }

    protected synchronized void fireConnected() {
        connected = true;
        dropped = false;
        notifyAll();
    }

    protected void fireJoined() {
        manager.register(this, true);
        manager.dispatcher.joined(this);
    }

    protected void fireChanged() {
        manager.dispatcher.changed(this);
    }

    /** Goes off line, forgets the participants and leaves the open rooms. */
    protected void disconnect() {
        markOffline();
        synchronized (this) {
            connected = false;
            dropped = true;
            buddies.clear();
            notifyAll();
        }
        manager.register(this, false);
    }

    protected void fireClosed(String reason) {
        manager.register(this, false);
        manager.dispatcher.closed(this, reason);
    }

    protected void fireError(Exception error) {
        manager.dispatcher.failed(this, error);
    }

    protected void fireDeclined(IBuddy invitee, String reason) {
        manager.dispatcher.declined(this, invitee, reason);
    }

    protected void fireMessage(IMessage message) {
        manager.dispatcher.messageReceived(this, message);
    }

    /** @return the key under which a participant is kept */
    protected String toBuddyKey(String name) {
        return ConferenceBase.toKey(name);
    }

    /** @return the participant of the name, made and kept when new */
    protected synchronized Buddy createBuddy(String name) {
        Buddy buddy = (Buddy) buddies.get(toBuddyKey(name));
        if (buddy == null) {
            buddy = new Buddy(client, toBuddyKey(name));
            buddies.put(buddy.getName(), buddy);
        }
        return buddy;
    }

    protected synchronized IBuddy getBuddy(String name) {
        return (IBuddy) buddies.get(toBuddyKey(name));
    }

    /** Keeps the participant and tells that it joined. */
    protected void addBuddy(IBuddy buddy) {
        synchronized (this) {
            buddies.put(buddy.getName(), buddy);
        }
        fireBuddyJoined(buddy);
    }

    protected void removeBuddy(String name) {
        IBuddy buddy;
        synchronized (this) {
            buddy = (IBuddy) buddies.remove(toBuddyKey(name));
        }
        if (buddy != null) {
            manager.dispatcher.buddyLeft(this, buddy);
        }
    }

    protected void fireBuddyJoined(IBuddy buddy) {
        manager.dispatcher.buddyJoined(this, buddy);
    }

    protected void fireBuddyChanged(IBuddy buddy) {
        manager.dispatcher.buddyChanged(this, buddy);
    }
}
