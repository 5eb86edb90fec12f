/*
 * Passes each packet it receives to GroupChat.dispatchMessage for its chat, cast to a Message; any
 * other packet type would throw ClassCastException.
 */
package com.bravirel.jbuddy.groupchat;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Hands the messages of a room to it.
 */
class RoomMessageListener implements PacketListener {
    private final GroupChat chat;

    RoomMessageListener(GroupChat chat) {
        this.chat = chat;
    }

    public void processPacket(Packet packet) {
        GroupChat.dispatchMessage(chat, (Message) packet);
    }
}
