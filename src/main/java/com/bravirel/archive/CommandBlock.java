/*
 * Block type 8: a 16-bit command followed by a packet that Packet.create parses from the rest of
 * the body and writeTo writes back.
 */
package com.bravirel.archive;

import java.io.IOException;

/**
 * A control command and the packet it carries.
 */
public class CommandBlock extends Block {
    public int command;
    public Packet packet;

    public int getType() {
        return 8;
    }

    void read(ByteReader reader) throws IOException {
        command = reader.readShort();
        packet = Packet.create(reader);
    }

    void write(PacketWriter writer) {
        writer.writeShort(command);
        packet.writeTo(writer);
    }
}
