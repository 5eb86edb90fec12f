package com.aol.acc;

/**
 * Stand-in for the ACC SDK's member of a chat room, written for this project because the SDK can't
 * be had.
 */
public class AccParticipant {
    private final String name;

    AccParticipant(String name) {
        this.name = name;
    }

    public String getName() throws AccException {
        return name;
    }
}
