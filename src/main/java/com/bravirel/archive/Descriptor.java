package com.bravirel.archive;

import java.io.IOException;
import java.util.Arrays;

/**
 * A 16-byte identifier, as announced in user info and records.
 */
public class Descriptor {
    public static final Descriptor DEFAULT = new Descriptor(new byte[16]);

    private final byte[] bytes;

    Descriptor(byte[] bytes) {
        this.bytes = bytes;
    }

    public Descriptor(ByteReader reader) throws IOException {
        this(reader.readBytes(16));
    }

    public void writeTo(PacketWriter writer) {
        writer.writeBytes(bytes);
    }

    public boolean equals(Object other) {
        return other instanceof Descriptor && Arrays.equals(bytes, ((Descriptor) other).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
