package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;
import java.io.IOException;

/**
 * A 64-bit number of the second mode.
 */
public class ModeTwoLongMessage extends Message2 {
    private final long value;

    public ModeTwoLongMessage(long value) {
        this.value = value;
    }

    ModeTwoLongMessage(ByteReader r) throws IOException {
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
