package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;
import java.io.IOException;

/**
 * A 32-bit number of the second mode, read from its raw body.
 */
public class ModeTwoIntMessage extends Message2 {
    private final int value;

    public ModeTwoIntMessage(int value) {
        this.value = value;
    }

    ModeTwoIntMessage(byte[] data) throws IOException {
        ByteReader r = new ByteReader(data);
        r.useLittleEndian();
        this.value = r.readInt();
    }

    public int getValue() {
        return value;
    }

    public int getKind() {
        return KIND_INT;
    }

    public void writeTo(PacketWriter writer) {
        PacketWriter body = new PacketWriter();
        body.useLittleEndian();
        body.writeInt(value);
        writeFrame(writer, body);
    }
}
