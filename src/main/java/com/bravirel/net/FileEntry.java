package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;
import java.io.IOException;

/**
 * The size and time of a stored file; an empty one asks for them.
 */
public class FileEntry {
    private int size;
    private int time;

    public FileEntry() {
    }

    public FileEntry(ByteReader reader) throws IOException {
        size = reader.readInt();
        time = reader.readInt();
    }

    public int getSize() {
        return size;
    }

    public int getTime() {
        return time;
    }

    void writeTo(PacketWriter writer) {
        writer.writeInt(size);
        writer.writeInt(time);
    }
}
