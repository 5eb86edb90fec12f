package com.bravirel.jbuddy.groupchat;

import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.conference.ConferenceBase;
import com.bravirel.jbuddy.conference.IConference;

import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * The multi-user chat service of an XMPP client: it makes the client's
 * {@link GroupChat} rooms, finds the server's conference domain, and turns an
 * invitation to a room into a room to accept or decline.
 */
public class Account extends ConferenceBase implements InvitationListener {

    protected final ChatUtil session;
    private String conferenceDomain;

    public Account(ChatUtil session) {
        super(session);
        this.session = session;
    }

    public IConference conferenceFactory() {
        return new GroupChat(this);
    }

    /** @return the subject of a new room: the user's nickname */
    public String getDefaultDisplayName() {
        return session.getNickname();
    }

    /** @return a room name that no open room has */
    public synchronized String getDefaultRoomName() {
        String name;
        do {
            name = toKey(session.getNickname() + System.currentTimeMillis());
        } while (hasConference(name));
        return name;
    }

    /** @return the domain of the server's first multi-user chat service, or the server's own */
    public synchronized String getConferenceDomain() {
        if (conferenceDomain == null) {
            XMPPConnection connection = session.getConnection();
            try {
                Collection services = MultiUserChat.getServiceNames(connection);
                if (!services.isEmpty()) {
                    conferenceDomain = (String) services.iterator().next();
                }
            } catch (XMPPException e) {
                // a server without service discovery keeps its rooms on its own domain
            }
            if (conferenceDomain == null) {
                return connection.getServiceName();
            }
        }
        return conferenceDomain;
    }

    public void invitationReceived(XMPPConnection connection, String room, String inviter, String reason,
            String password, Message message) {
        GroupChat chat = new GroupChat(this, new MultiUserChat(connection, room));
        chat.inviter = inviter;
        if (password != null) {
            chat.password = password;
        }
        fireInvitation(chat, new Buddy(client, inviter), reason);
    }
}
