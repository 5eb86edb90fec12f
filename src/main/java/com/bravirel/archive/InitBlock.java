package com.bravirel.archive;

/**
 * Opens a peer session.
 */
public class InitBlock extends Block {
    public int getType() {
        return 1;
    }

    void read(ByteReader reader) {
    }

    void write(PacketWriter writer) {
    }
}
