package com.bravirel.jbuddy.msn;

import com.bravirel.comm.protocol.session.model.Frame;
import com.bravirel.net2.AttributedPropertyMap;

import java.io.IOException;

/**
 * A client's conversation with a peer, which carries the frames of
 * peer-to-peer sessions as messages.
 */
public class Conversation {

    static final String FRAME = "p2p-frame";

    private final Connection connection;

    Conversation(Connection connection) {
        this.connection = connection;
    }

    /**
     * @return whether the frame went out to the user
     */
    public boolean send(String to, Frame frame) {
        try {
            AttributedPropertyMap message = new AttributedPropertyMap(frame.toBytes());
            message.put(Settings.TYPE, FRAME);
            connection.send(to, message);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
