/*
 * A Message2 of kind KIND_BYTES whose body is the byte array exactly as given, written into a
 * little-endian body buffer and wrapped by writeFrame.
 */
package com.bravirel.net;

import com.bravirel.archive.PacketWriter;

/**
 * Raw data.
 */
public class BytesMessage extends Message2 {
    private final byte[] value;

    public BytesMessage(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    public int getKind() {
        return KIND_BYTES;
    }

    public void writeTo(PacketWriter writer) {
        PacketWriter body = new PacketWriter();
        body.useLittleEndian();
        body.writeBytes(value);
        writeFrame(writer, body);
    }
}
