package com.bravirel.messaging;

/**
 * The configuration a client is created from: its protocol type.
 */
public class Message2 {
    private final int type;

    public Message2(int type) {
        this.type = type;
    }

    /** @return the protocol type of the client */
    public int getCount() {
        return type;
    }
}
