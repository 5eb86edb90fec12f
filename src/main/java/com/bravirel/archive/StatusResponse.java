/*
 * Block type 3 whose whole body is one status byte, read back unsigned as 0 to 255.
 */
package com.bravirel.archive;

import java.io.IOException;

/**
 * Answers a {@link WriteRequest}; status 1 accepts it.
 */
public class StatusResponse extends Block {
    public int status;

    public int getType() {
        return 3;
    }

    void read(ByteReader reader) throws IOException {
        status = reader.readUnsignedByte();
    }

    void write(PacketWriter writer) {
        writer.writeByte(status);
    }
}
