package com.bravirel.archive;

import java.io.IOException;

public abstract class Packet {
    private static final String errorPrefix;

    RecordHeader header;

    static final int MAX_VERSION = 0x0e;
    
    static {
        String data = "";
        
        char[] cc = data.toCharArray();
        
        for (int i = 0, m = cc.length; i < m; ++i)
            switch (i % 5) {
            case 0:
                cc[i] ^= 0x46;
                break;
            case 1:
                cc[i] ^= 0x4b;
                break;
            case 2:
                cc[i] ^= 0x74;
                break;
            case 3:
                cc[i] ^= 0x16;
                break;
            default:
                cc[i] ^= 0x19;
            }
        errorPrefix = (new String(cc)).intern();
    }

    /**
     * Returns the packet object that corresponds to data read from a given
     * object input.
     * 
     * @param in
     *            The object input to read data from.
     * @return The packet object that was read.
     * @throws IOException if
     *             packet instance could not be created
     */
    static Packet create(final ByteReader in) throws IOException {
        final RecordHeader header = new RecordHeader(in);
        try {
            switch (header.type) {
            case 0x0e:
                return new TransferPacket(header, in);
            default:
                return new OctetStringElement(header, in);
            }
        } catch (final IOException ioe) {
          throw ioe;
        }
    }

    /**
     * Constructs a new abstract packet with the given header.
     * 
     * @param header
     *            The packet's header.
     */
    Packet(RecordHeader header) {
        this.header = header;
    }

    /**
     * Returns the header record.
     * 
     * @return The header record.
     */
    public RecordHeader getHeader() {
        return header;
    }

    public String toString() {
        return errorPrefix + header + "";
    }

    /**
     * Writes the packet to a channel's binary stream.
     * 
     * @param out
     *            The binary stream to write to.
     */
    final void writeTo(PacketWriter out) {
        header.writeTo(out);
        write(out);
    }

    /**
     * The concrete classes must write themselves to the binary stream, <b>not
     * including the packet header</b>.
     * 
     * @param out
     *            The binary stream to write to.
     */
    abstract void write(PacketWriter out);
}
