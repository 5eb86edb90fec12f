/*
 * Carries one long as a message of kind KIND_LONG. The package-private constructor reads it from a
 * message body, and writeTo puts it as eight little-endian bytes into a body that writeFrame
 * frames with its size and kind.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;
import java.io.IOException;

/**
 * A 64-bit number.
 */
public class LongMessage extends Message2 {
    private final long value;

    public LongMessage(long value) {
        this.value = value;
    }

    LongMessage(ByteReader r) throws IOException {
        this.value = r.readLong();
    }

    public long getValue() {
        return value;
    }

    public int getKind() {
        return KIND_LONG;
    }

    public void writeTo(PacketWriter writer) {
        PacketWriter body = new PacketWriter();
        body.useLittleEndian();
        body.writeLong(value);
        writeFrame(writer, body);
    }
}
