package com.bravirel.archive;

import java.io.IOException;

/**
 * Asks the peer to send, in blocks of the given size.
 */
public class WriteRequest extends Block {
    public int blockSize;

    public int getType() {
        return 2;
    }

    void read(ByteReader reader) throws IOException {
        blockSize = reader.readShort();
    }

    void write(PacketWriter writer) {
        writer.writeShort(blockSize);
    }
}
