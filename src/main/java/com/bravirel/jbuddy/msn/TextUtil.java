package com.bravirel.jbuddy.msn;

import com.bravirel.proto.msn.activity.TextListener;

/**
 * Hands the commands an activity receives to its session's listeners.
 */
class TextUtil implements TextListener {

    private final MsnActivitySessionImpl session;

    TextUtil(MsnActivitySessionImpl session) {
        this.session = session;
    }

    public void textReceived(String text) {
        session.fireIncomingCommand(text);
    }
}
