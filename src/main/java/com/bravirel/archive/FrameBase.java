package com.bravirel.archive;

import java.io.IOException;

/**
 * An element that names a service family.
 */
public class FrameBase {
    private final int family;

    FrameBase(int family) {
        this.family = family;
    }

    FrameBase(ByteReader reader) throws IOException {
        family = reader.readShort();
    }

    public int getFamily() {
        return family;
    }

    void write(PacketWriter writer) {
        writer.writeShort(family);
    }
}
