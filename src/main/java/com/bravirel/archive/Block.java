/*
 * Frames the units of a peer session. readBlock reads the length, picks the subclass for the type
 * byte (1 to 8) and lets it parse a body bounded by that length; toBytes writes the same frame
 * back.
 */
package com.bravirel.archive;

import java.io.IOException;

/**
 * A unit of a peer session: a 16-bit length, a type byte and the body.
 */
public abstract class Block {
    public abstract int getType();

    abstract void read(ByteReader reader) throws IOException;

    abstract void write(PacketWriter writer);

    static Block readBlock(ByteReader in) throws IOException {
        // The length counts the type byte too, hence length - 1 for the body; a block with a
        // 5-byte body is written with length 6.
        int length = in.readShort();
        int type = in.readUnsignedByte();
        ByteReader body = new ByteReader(in.readBytes(length - 1));
        Block block;
        switch (type) {
            case 1: block = new InitBlock(); break;
            case 2: block = new WriteRequest(); break;
            case 3: block = new StatusResponse(); break;
            case 4: block = new ReadRequest(); break;
            case 5: block = new InfoResponse(); break;
            case 6: block = new DataBlock(); break;
            case 7: block = new StartRequest(); break;
            case 8: block = new CommandBlock(); break;
            // An unknown type fails after its body bytes have already been consumed.
            default: throw new IOException("block type " + type);
        }
        block.read(body);
        return block;
    }

    byte[] toBytes() {
        PacketWriter body = new PacketWriter();
        write(body);
        PacketWriter out = new PacketWriter();
        out.writeShort(body.size() + 1);
        out.writeByte(getType());
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }
}
