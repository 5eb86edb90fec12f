package com.bravirel.archive;

import java.io.IOException;

/**
 * A frame of a server connection: marker, type, sequence number and a block
 * of data.
 */
public class Message {
    private static final int MARKER = 0x2a;

    private final int type;
    private final int id;
    private final byte[] data;

    public Message(int type, int id, byte[] data) {
        this.type = type;
        this.id = id;
        this.data = data;
    }

    public Message(ByteReader in) throws IOException {
        if (in.readUnsignedByte() != MARKER) throw new IOException("frame marker");
        type = in.readUnsignedByte();
        id = in.readShort();
        data = in.readBytes();
    }

    public int getType() {
        return type;
    }

    public ByteReader getBody() {
        return new ByteReader(data);
    }

    public void writeTo(PacketWriter writer) {
        writer.writeByte(MARKER);
        writer.writeByte(type);
        writer.writeShort(id);
        writer.writeShortLengthBytes(data);
    }
}
