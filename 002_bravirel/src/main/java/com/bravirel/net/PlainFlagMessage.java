package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;
import java.io.IOException;

/**
 * A flag of an unscrambled session.
 */
public class PlainFlagMessage extends Message2 {
    private final boolean value;

    public PlainFlagMessage(boolean value) {
        this.value = value;
    }

    PlainFlagMessage(ByteReader r) throws IOException {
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
