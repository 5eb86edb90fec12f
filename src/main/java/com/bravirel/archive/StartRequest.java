/*
 * Block type 7 holding a one-byte mode, a four-byte offset and a two-byte block size, in that
 * order; SessionState answers it by sending the served file from offset.
 */
package com.bravirel.archive;

import java.io.IOException;

/**
 * Starts sending the file from the given offset.
 */
public class StartRequest extends Block {
    public int mode;
    public int offset;
    public int blockSize;

    public int getType() {
        return 7;
    }

    void read(ByteReader reader) throws IOException {
        mode = reader.readUnsignedByte();
        offset = reader.readInt();
        blockSize = reader.readShort();
    }

    void write(PacketWriter writer) {
        writer.writeByte(mode);
        writer.writeInt(offset);
        writer.writeShort(blockSize);
    }
}
