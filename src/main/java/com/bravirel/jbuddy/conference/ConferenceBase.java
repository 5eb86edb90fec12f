package com.bravirel.jbuddy.conference;

import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IClient;
import com.bravirel.markup.Channel;
import com.bravirel.net2.ProtocolUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat-room service of a client: it makes the client's rooms, keeps those
 * that are open and tells its listeners of invitations and of what happens in
 * the rooms.
 */
public abstract class ConferenceBase {
    protected final IClient client;
    private final List conferences = new ArrayList();
    private final Channel listeners = new Channel(ConferenceListener.class);
    final ConferenceListener dispatcher = (ConferenceListener) listeners.getDispatcher();

    protected ConferenceBase(IClient client) {
        this.client = client;
    }

    /** @return a new room of the client, to create, join or accept */
    public abstract IConference conferenceFactory();

    public IClient getClient() {
        return client;
    }

    public void addConferenceListener(ConferenceListener listener) {
        listeners.add(listener);
    }

    public void removeConferenceListener(ConferenceListener listener) {
        listeners.remove(listener);
    }

    /** @return the identifier of a room name */
    public String toId(String name) {
        return toKey(name);
    }

    /** @return the room name as the protocol accepts it */
    public String sanitizeName(String name) {
        return name;
    }

    /** @return the key under which a user name is kept */
    public static String toKey(String name) {
        return ProtocolUtil.normalizeName(0, name);
    }

    public synchronized IConference[] getConferences() {
        return (IConference[]) conferences.toArray(new IConference[conferences.size()]);
    }

    /** @return whether an open room has the name */
    public synchronized boolean hasConference(String name) {
        for (int i = 0; i < conferences.size(); i++) {
            if (name.equals(((IConference) conferences.get(i)).getName())) {
                return true;
            }
        }
        return false;
    }

    synchronized void register(IConference conference, boolean open) {
        conferences.remove(conference);
        if (open) {
            conferences.add(conference);
        }
    }

    protected void fireInvitation(IConference conference, IBuddy inviter, String message) {
        dispatcher.invited(conference, inviter, message);
    }
}
