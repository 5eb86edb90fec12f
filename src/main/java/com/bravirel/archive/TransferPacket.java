/*
 * Packet.create builds this for header type 0x0e: the body is a two-byte mode, a four-byte offset
 * and all remaining bytes as data, and write emits them in that order after the header.
 */
package com.bravirel.archive;

import java.io.IOException;

/**
 * The packet of a file-transfer channel (type 0x0e): mode, offset and the
 * request data.
 */
public class TransferPacket extends Packet {
    private int mode;
    private int offset;
    private byte[] data;

    TransferPacket(RecordHeader header, ByteReader in) throws IOException {
        super(header);
        mode = in.readShort();
        offset = in.readInt();
        data = in.readBytes(in.available());
    }

    public int getMode() {
        return mode;
    }

    public int getOffset() {
        return offset;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    void write(PacketWriter out) {
        out.writeShort(mode);
        out.writeInt(offset);
        out.writeBytes(data);
    }
}
