package com.aol.acc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ACC SDK's chat-room session, written for this project because the SDK can't be
 * had: the user's place in a room of the in-process service, or an invitation to one.
 */
public class AccImSession extends AccSecondarySession {
    private final String chatRoomName;
    private final String invitation;
    /** the room session of the user who sent this invitation */
    private final AccImSession inviter;

    AccImSession(AccSession owner, AccImSession inviter, String chatRoomName, String invitation) {
        super(owner, inviter == null ? null : inviter.owner.userName);
        this.inviter = inviter;
        this.chatRoomName = chatRoomName;
        this.invitation = invitation;
    }

    public String getChatRoomName() throws AccException {
        return chatRoomName;
    }

    /** @return the text of the invitation */
    public String getInvitation() throws AccException {
        return invitation;
    }

    /** @return the other members of the room */
    public AccParticipant[] getParticipants() throws AccException {
        List participants = new ArrayList();
        synchronized (AccSession.users) {
            List members = (List) AccSession.rooms.get(chatRoomName);
            for (int i = 0; members != null && state == AccSecondarySessionState.Online && i < members.size(); i++) {
                AccImSession member = (AccImSession) members.get(i);
                if (member != this) {
                    participants.add(new AccParticipant(member.owner.userName));
                }
            }
        }
        return (AccParticipant[]) participants.toArray(new AccParticipant[participants.size()]);
    }

    /** Invites the user to the room; a failure comes back as an invite result. */
    public void invite(String userName, String invitation) throws AccException {
        synchronized (AccSession.users) {
            check(AccSecondarySessionState.Online);
            AccSession to = AccSession.find(userName);
            if (to == null) {
                owner.post(AccSession.INVITE_RESULT, this, userName, AccResult.ACC_E_USER_OFFLINE);
            } else {
                new AccImSession(to, this, chatRoomName, invitation)
                        .change(AccSecondarySessionState.ReceivedProposal, AccResult.ACC_S_OK);
            }
        }
    }

    /** Sends the text to the other members of the room. */
    public void sendIm(String text) throws AccException {
        synchronized (AccSession.users) {
            check(AccSecondarySessionState.Online);
            List members = (List) AccSession.rooms.get(chatRoomName);
            for (int i = 0; i < members.size(); i++) {
                AccImSession member = (AccImSession) members.get(i);
                if (member != this) {
                    member.owner.post(AccSession.IM, member, new AccParticipant(owner.userName), text);
                }
            }
        }
    }

    /** Joins the room, which goes off line at once when its last member has left. */
    public void accept() throws AccException {
        synchronized (AccSession.users) {
            check(AccSecondarySessionState.ReceivedProposal);
            if (AccSession.rooms.containsKey(chatRoomName)) {
                join();
            } else {
                change(AccSecondarySessionState.Offline, AccResult.ACC_E_FAIL);
            }
        }
    }

    public void reject() throws AccException {
        synchronized (AccSession.users) {
            check(AccSecondarySessionState.ReceivedProposal);
            change(AccSecondarySessionState.Offline, AccResult.ACC_S_OK);
            if (inviter.state == AccSecondarySessionState.Online) {
                inviter.owner.post(AccSession.INVITE_RESULT, inviter, owner.userName, AccResult.ACC_E_USER_REJECTED);
            }
        }
    }

    public void end() throws AccException {
        synchronized (AccSession.users) {
            owner.check();
            List members = (List) AccSession.rooms.get(chatRoomName);
            if (state == AccSecondarySessionState.Online && members.remove(this)) {
                if (members.isEmpty()) {
                    AccSession.rooms.remove(chatRoomName);
                }
                for (int i = 0; i < members.size(); i++) {
                    AccImSession member = (AccImSession) members.get(i);
                    member.owner.post(AccSession.LEFT, member, new AccParticipant(owner.userName), AccResult.ACC_S_OK);
                }
            }
            change(AccSecondarySessionState.Offline, AccResult.ACC_S_OK);
        }
    }

    /** Enters the room: the members are told, and this side comes on line. */
    void join() {
        List members = (List) AccSession.rooms.get(chatRoomName);
        if (members == null) {
            AccSession.rooms.put(chatRoomName, members = new ArrayList());
        }
        for (int i = 0; i < members.size(); i++) {
            AccImSession member = (AccImSession) members.get(i);
            member.owner.post(AccSession.JOINED, member, new AccParticipant(owner.userName), null);
        }
        members.add(this);
        change(AccSecondarySessionState.Online, AccResult.ACC_S_OK);
    }
}
