/*
 * Holds a raw byte payload behind a record header, read from and written back to the packet stream
 * unchanged.
 */
package com.bravirel.archive;

import java.io.IOException;

public class OctetStringElement extends Packet {

    byte[] bytes;

    public OctetStringElement(RecordHeader header, byte bytes[]) {
        super(header);
        // The array is kept as given and getBytes returns that same array, so changes by the
        // caller show in write.
        this.bytes = bytes;
    }

    OctetStringElement(RecordHeader header, ByteReader reader) throws IOException {
        super(header);
        // Takes every byte the reader reports as available, so the payload runs to the end of what
        // the reader holds.
        bytes = reader.readBytes(reader.available());
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(tag);
        buffer.append(header);
        buffer.append( "" );
        return buffer.toString();
    }

    void write(PacketWriter writer) {
        writer.writeBytes(bytes);
    }

    private final static String tag = "".intern();

}
