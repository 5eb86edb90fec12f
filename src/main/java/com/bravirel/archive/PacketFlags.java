package com.bravirel.archive;

/**
 * The flags word of a user's info block.
 */
public class PacketFlags {
    private final int value;

    public PacketFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
