/*
 * Carries one text as a message of kind KIND_STRING. It is read from and written to a body as a
 * string with a short length prefix and the terminator flag set to false, which writeFrame then
 * frames.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;
import java.io.IOException;

/**
 * A text.
 */
public class StringMessage extends Message2 {
    private final String value;

    public StringMessage(String value) {
        this.value = value;
    }

    StringMessage(ByteReader r) throws IOException {
        // Must use the same false flag as writeTo, or a value would not read back as it was
        // written.
        this.value = r.readShortLengthStringTerminated(false);
    }

    public String getValue() {
        return value;
    }

    public int getKind() {
        return KIND_STRING;
    }

    public void writeTo(PacketWriter writer) {
        PacketWriter body = new PacketWriter();
        body.useLittleEndian();
        body.writeShortLengthStringTerminated(value, false);
        writeFrame(writer, body);
    }
}
