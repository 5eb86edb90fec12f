package com.bravirel.messaging;

/**
 * The configuration a client is created from: its protocol type.
 */
public class Message2 {
    private final int count;

    public Message2(int count) {
        this.count = count;
    }

    /** @return the protocol type of the client */
    public int getCount() {
        return count;
    }
}
