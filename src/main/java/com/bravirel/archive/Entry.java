/*
 * A record made of a code, a subcode and raw bytes. When it is built from text, Codec.encodingOf
 * picks the code and the same code is later used to decode the bytes back into text. On the wire
 * it is two shorts followed by the data.
 */
package com.bravirel.archive;

import java.io.IOException;

public class Entry {
    private int code;
    private int subcode;
    private byte[] data;
    private final static String strings = "".intern();

    public Entry(String text) {
        code = Codec.encodingOf(text);
        subcode = 0;
        data = Codec.encode(text, code);
    }
    public Entry(int code, int subcode, byte[] data) {
        this.code = code;
        this.subcode = subcode;
        this.data = data;
    }
    public Entry(ByteReader reader) throws IOException {
	code = reader.readShort();
	subcode = reader.readShort();
	// Takes every byte still available as data, so an Entry must be the last thing the reader
	// covers.
	data = reader.readBytes(reader.available());
    }
    public int getCode() {
	return code;
    }
    public int getSubcode() {
	return subcode;
    }
    public byte[] getData() {
	return data;
    }
    public String toText() {
	return Codec.decode(data, code);
    }
    public String toString() {
	return strings + toText() + "";
    }
    public void writeTo(PacketWriter writer) {
	writer.writeShort(code);
	writer.writeShort(subcode);
	// No length is written, so reading it back depends on the reader's bounds ending right after
	// the data.
	writer.writeBytes(data);
    }
    /**
     * Returns the array field itself, so changes to it show up in the Entry.
     */
    public static byte[] dataOf(Entry e) {
	return e.data;
    }
}
