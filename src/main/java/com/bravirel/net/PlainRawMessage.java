/*
 * Holds the raw bytes of a KIND_RAW frame, which read returns when cipher is off. writeTo frames
 * the bytes unchanged, so any length up to the size field's range goes through.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;
import java.io.IOException;

/**
 * Raw data of an unscrambled session.
 */
public class PlainRawMessage extends Message2 {
    private final byte[] value;

    public PlainRawMessage(byte[] value) {
        this.value = value;
    }

    PlainRawMessage(ByteReader r) throws IOException {
        // Takes every byte left in the body, which is the frame size minus one.
        this.value = r.readBytes(r.available());
    }

    public byte[] getValue() {
        return value;
    }

    public int getKind() {
        return KIND_RAW;
    }

    public void writeTo(PacketWriter writer) {
        PacketWriter body = new PacketWriter();
        body.useLittleEndian();
        body.writeBytes(value);
        writeFrame(writer, body);
    }
}
