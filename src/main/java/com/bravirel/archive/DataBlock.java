package com.bravirel.archive;

import java.io.IOException;

/**
 * A piece of the file.
 */
public class DataBlock extends Block {
    public byte[] data;

    public int getType() {
        return 6;
    }

    void read(ByteReader reader) throws IOException {
        data = reader.readBytes(reader.available());
    }

    void write(PacketWriter writer) {
        writer.writeBytes(data);
    }
}
