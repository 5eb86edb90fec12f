/*
 * Block type 4 holding a file name, as a two-byte-length string without terminator, then a
 * two-byte block size, read and written in that order.
 */
package com.bravirel.archive;

import java.io.IOException;

/**
 * Asks for the file of the given name.
 */
public class ReadRequest extends Block {
    public String name;
    public int blockSize;

    public int getType() {
        return 4;
    }

    void read(ByteReader reader) throws IOException {
        name = reader.readShortLengthStringTerminated(false);
        blockSize = reader.readShort();
    }

    void write(PacketWriter writer) {
        writer.writeShortLengthStringTerminated(name, false);
        writer.writeShort(blockSize);
    }
}
