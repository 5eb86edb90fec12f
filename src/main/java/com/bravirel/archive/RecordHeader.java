package com.bravirel.archive;

import java.io.IOException;

public class RecordHeader
{
    static final private String description = decode("");
    
    int type;
    int length;
    
    /** Reads the header from an input stream. 
    
    @param reader Provides access to the stream that contains the header information.
    @throws IOException Thrown when an error occurs while reading from the stream.
    */
    RecordHeader(ByteReader reader) throws IOException {
        reader.useLittleEndian();
        type = reader.readShort();
        length = reader.readShort();
        reader.skip(4);
        reader.skip(4);
        reader.skip(4);
    }

    RecordHeader(int type) {
        this.type = type;
    }

    public int getLength() { 
        return length; 
    }

    public void setLength(int length) { 
        this.length = length; 
    }

    public String toString() {
        return description + Integer.toHexString(type) + ""+length+"";
    }

    /** Writes the header fields to the given writer.

    @param writer Receives the header fields.
    */
    void writeTo(PacketWriter writer) {
        writer.useLittleEndian();
        writer.writeShort(type);
        writer.writeShort(length);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
