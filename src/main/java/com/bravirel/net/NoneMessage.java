/*
 * A message of kind KIND_NONE with no value. Both constructors keep nothing, and writeTo frames an
 * empty body, so its size field is 1.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;

/**
 * A message without a value.
 */
public class NoneMessage extends Message2 {
    public NoneMessage() {
    }

    NoneMessage(ByteReader r) {
    }

    public int getKind() {
        return KIND_NONE;
    }

    public void writeTo(PacketWriter writer) {
        writeFrame(writer, new PacketWriter());
    }
}
