package com.bravirel.archive;

import java.io.IOException;

/**
 * Composite packet.
 */
public class Envelope2 {

    /**
     * Packet header.
     */
    RecordHeader header;

    /**
     * Packet body.
     */
    Packet body;

    private static final String TEXT = decode("");

    // ----------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------

    /**
     * Initiate with a specific header and body.
     *
     * @param header Header.
     * @param packet Data packet.
     */
    public Envelope2(RecordHeader header, Packet packet) {
        this.header = header;
        this.body = packet;
    }

    public Envelope2(byte[] bytes) throws IOException {
        this(new ByteReader(bytes));
    }

    /**
     * Initiate with a {@link com.bravirel.archive.ByteReader ByteReader} stream.
     *
     * @param r Stream to read the composite packet from.
     * @throws IOException on read error.
     */
    Envelope2(ByteReader r) throws IOException {
        r.useLittleEndian();
        header = new RecordHeader(new ByteReader(r.readBytes()));
        body = Packet.create(r);
    }

    // ----------------------------------------------------------------------------
    // Getters
    // ----------------------------------------------------------------------------

    /**
     * Get the packet section.
     *
     * @return Packet.
     */
    public Packet getBody() {
        return body;
    }

    /**
     * Get the header section.
     *
     * @return Header.
     */
    public RecordHeader getHeader() {
        return header;
    }

    // ----------------------------------------------------------------------------
    // Operations
    // ----------------------------------------------------------------------------

    /**
     * Get the byte representation of this packet.
     *
     * @return Byte array;
     */
    public byte[] toBytes() {
        PacketWriter w = new PacketWriter();
        writeTo(w);
        return w.toByteArray();
    }

    /**
     * Returns a string representation of this object.
     */
    public String toString() {
        return TEXT + header + "" + body + "";
    }

    // ----------------------------------------------------------------------------
    // Internals
    // ----------------------------------------------------------------------------

    void writeTo(PacketWriter w) {
        w.useLittleEndian();
        w.writeShortLengthBytes(headerBytes());
        body.writeTo(w);
    }

    private byte[] headerBytes() {
        PacketWriter w = new PacketWriter();
        header.writeTo(w);
        return w.toByteArray();
    }

    /**
     * Restores an obfuscated text constant.
     */
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 85;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
