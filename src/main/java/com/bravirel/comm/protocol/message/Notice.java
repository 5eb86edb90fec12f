package com.bravirel.comm.protocol.message;

/**
 * A body that describes the channel a request opens.
 */
public class Notice extends Codec {

    static final String SESSION_ID = "SessionID";

    Notice(String body) {
        super(body);
    }

    public int getSessionId() {
        return Integer.parseInt((String) fields.get(SESSION_ID));
    }
}
