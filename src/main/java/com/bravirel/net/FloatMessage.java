/*
 * A Message2 of kind KIND_FLOAT whose body is the float's bit pattern as a 4-byte int written
 * little-endian; the reading constructor turns that int back into the same float with
 * intBitsToFloat.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;
import java.io.IOException;

/**
 * A floating-point number.
 */
public class FloatMessage extends Message2 {
    private final float value;

    public FloatMessage(float value) {
        this.value = value;
    }

    FloatMessage(ByteReader r) throws IOException {
        this.value = Float.intBitsToFloat(r.readInt());
    }

    public float getValue() {
        return value;
    }

    public int getKind() {
        return KIND_FLOAT;
    }

    public void writeTo(PacketWriter writer) {
        PacketWriter body = new PacketWriter();
        body.useLittleEndian();
        // floatToIntBits maps every NaN to one canonical bit pattern, so a NaN's payload bits are
        // not kept.
        body.writeInt(Float.floatToIntBits(value));
        writeFrame(writer, body);
    }
}
