/*
 * Holds a fixed 16-byte little-endian packet header made of a 16-bit code, a 16-bit subtype and
 * twelve trailing bytes. One constructor parses a header from a ByteReader and the other builds
 * one from a code for sending. writeTo emits the same layout the reading constructor consumes, so
 * the two stay symmetric.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;

import java.io.IOException;

public class Header {
    int code;
    int subtype;
    
    private static final String DESCRIPTION = decode("");

    /**
     * Switches the reader to little-endian before reading, so both shorts are taken low byte
     * first.
     */
    Header(ByteReader reader) throws IOException {
        // Set byte order
        reader.useLittleEndian();
        
    	// Read header data
    	this.code = reader.readShort();
    	this.subtype = reader.readShort();
    	// Skips the three 4-byte fields (12 bytes) that writeTo fills with zeros, leaving the
    	// reader just past the 16-byte header.
    	reader.skip(4L);
        reader.skip(4L);
        reader.skip(4L);
    }
    
    /**
     * The subtype stays at 0 until setSubtype is called.
     */
    Header(int code) {
    	this.code = code;
    }
    
    public int getSubtype() {
        return subtype;
    }
    
    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }
    
    public String toString() {
        return DESCRIPTION + Integer.toHexString(this.code) + "" + this.subtype + "";
    }
    
    void writeTo(PacketWriter writer) {
        writer.useLittleEndian();
        
        // Write header data
        writer.writeShort(this.code);
        writer.writeShort(this.subtype);
        // Three zero ints pad the header to 16 bytes (2 + 2 + 12), matching the 12 bytes the
        // reading constructor skips.
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        // Each character is XORed with a key picked by its index modulo 5, so the five keys repeat
        // in a cycle. Running the routine twice restores the input, and the result is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
