package com.bravirel.archive;

import java.io.IOException;

/**
 * Names and sizes the file asked for.
 */
public class InfoResponse extends Block {
    public String path;
    public int size;

    public int getType() {
        return 5;
    }

    void read(ByteReader reader) throws IOException {
        path = reader.readShortLengthStringTerminated(false);
        size = reader.readInt();
    }

    void write(PacketWriter writer) {
        writer.writeShortLengthStringTerminated(path, false);
        writer.writeInt(size);
    }
}
