/*
 * Carries one int as a message of kind KIND_INT. The package-private constructor reads it from a
 * message body, and writeTo puts it as four little-endian bytes into a fresh body that writeFrame
 * wraps with its size and kind.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;
import java.io.IOException;

/**
 * A 32-bit number.
 */
public class IntMessage extends Message2 {
    private final int value;

    public IntMessage(int value) {
        this.value = value;
    }

    IntMessage(ByteReader r) throws IOException {
        this.value = r.readInt();
    }

    public int getValue() {
        return value;
    }

    public int getKind() {
        return KIND_INT;
    }

    public void writeTo(PacketWriter writer) {
        // The body is built in its own writer first, so that writeFrame can put its length in
        // front of it.
        PacketWriter body = new PacketWriter();
        body.useLittleEndian();
        body.writeInt(value);
        writeFrame(writer, body);
    }
}
