package com.bravirel.jbuddy.groupchat;

import org.jivesoftware.smackx.muc.InvitationRejectionListener;

/**
 * Tells a room that a user declined its invitation.
 */
class RoomInviteListener implements InvitationRejectionListener {
    private final GroupChat chat;

    RoomInviteListener(GroupChat chat) {
        this.chat = chat;
    }

    public void invitationDeclined(String invitee, String reason) {
        GroupChat.dispatchSystemMessage(chat, invitee, reason);
    }
}
