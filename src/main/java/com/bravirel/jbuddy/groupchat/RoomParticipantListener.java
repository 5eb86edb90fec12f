/*
 * Passes each packet it receives to GroupChat.dispatchPresence for its chat, cast to a Presence;
 * registered for other packet types, the cast would throw ClassCastException.
 */
package com.bravirel.jbuddy.groupchat;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Hands the presences of a room's participants to it.
 */
class RoomParticipantListener implements PacketListener {
    private final GroupChat chat;

    RoomParticipantListener(GroupChat chat) {
        this.chat = chat;
    }

    public void processPacket(Packet packet) {
        GroupChat.dispatchPresence(chat, (Presence) packet);
    }
}
