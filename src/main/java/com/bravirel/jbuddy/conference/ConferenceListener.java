package com.bravirel.jbuddy.conference;

import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IMessage;

/**
 * Told of the invitations of a client's chat-room service, and of what
 * happens in its rooms.
 */
public interface ConferenceListener {

    void invited(IConference conference, IBuddy inviter, String message);

    void joined(IConference conference);

    void changed(IConference conference);

    void closed(IConference conference, String reason);

    void failed(IConference conference, Exception error);

    void declined(IConference conference, IBuddy invitee, String reason);

    void messageReceived(IConference conference, IMessage message);

    void buddyJoined(IConference conference, IBuddy buddy);

    void buddyLeft(IConference conference, IBuddy buddy);

    void buddyChanged(IConference conference, IBuddy buddy);
}
