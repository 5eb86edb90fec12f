package com.bravirel.archive;

import java.io.IOException;

/**
 * A service message carried in a data frame: family, type, flags, request id
 * and the body.
 */
public class DataMessage {
    private final int family;
    private final int type;
    private final int flags;
    private final int id;
    private final byte[] data;

    public DataMessage(int family, int type, int id, byte[] data) {
        this.family = family;
        this.type = type;
        this.flags = 0;
        this.id = id;
        this.data = data;
    }

    public DataMessage(ByteReader in) throws IOException {
        family = in.readShort();
        type = in.readShort();
        flags = in.readShort();
        id = in.readInt();
        data = in.readBytes(in.available());
    }

    public int getFamily() {
        return family;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public ByteReader getReader() {
        return new ByteReader(data);
    }

    public void writeTo(PacketWriter writer) {
        writer.writeShort(family);
        writer.writeShort(type);
        writer.writeShort(flags);
        writer.writeInt(id);
        writer.writeBytes(data);
    }
}
