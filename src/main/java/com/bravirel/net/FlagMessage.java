/*
 * A Message2 of kind KIND_FLAG holding one boolean. It is encoded as a single byte: writeTo emits
 * 1 or 0, and the reading constructor treats any nonzero byte as true.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;
import java.io.IOException;

/**
 * A flag.
 */
public class FlagMessage extends Message2 {
    private final boolean value;

    public FlagMessage(boolean value) {
        this.value = value;
    }

    FlagMessage(ByteReader r) throws IOException {
        this.value = r.readUnsignedByte() != 0;
    }

    public boolean getValue() {
        return value;
    }

    public int getKind() {
        return KIND_FLAG;
    }

    public void writeTo(PacketWriter writer) {
        PacketWriter body = new PacketWriter();
        body.useLittleEndian();
        body.writeByte(value ? 1 : 0);
        writeFrame(writer, body);
    }
}
