package com.bravirel.jbuddy.conference.invite;

import com.bravirel.archive.client.Channel;
import com.bravirel.net.Utils;

/**
 * An invitation sent from a room, pending until its peer accepts it or it
 * expires.
 */
class Invitation {
    private final ConferenceChat conference;
    private final Channel channel;
    private final long created = System.currentTimeMillis();

    Invitation(ConferenceChat conference, Channel channel) {
        this.conference = conference;
        this.channel = channel;
    }

    /** @return the name as the protocol compares names: lower case, without spaces */
    static String encodeName(String name) {
        return Utils.normalize(name);
    }

    static ConferenceChat getConference(Invitation invitation) {
        return invitation.conference;
    }

    static Channel getChannel(Invitation invitation) {
        return invitation.channel;
    }

    static long getCreated(Invitation invitation) {
        return invitation.created;
    }

    public String toString() {
        return String.valueOf(channel);
    }
}
