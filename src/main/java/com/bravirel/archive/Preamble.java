/*
 * A connection preamble that carries an ItemList header. On the wire it is little-endian: an int
 * length followed by the encoded header bytes.
 */
package com.bravirel.archive;

import java.io.IOException;

public class Preamble extends BaseConnection {
    private ItemList header;
    private final static String strings[] = {
	"".intern(),
	"".intern()
    };

    public Preamble(ItemList header) {
        super(new Record(NAMESPACE, strings[0]));
        this.header = header;
    }

    Preamble(String target, Record record, ByteReader reader) throws IOException {
	super(target, record);
	// The byte order must be switched before the int length is read, so it decodes the same way
	// writeTo encodes it.
	reader.useLittleEndian();

	header = new ItemList(reader.readIntLengthBytes());
    }

    public ItemList getHeader() {
	return header;
    }

    public String toString() {
	return strings[1] + header + "";
    }

    void writeTo(PacketWriter writer) {
	writer.useLittleEndian();
	writer.writeIntLengthBytes(header.encode());
    }
}
