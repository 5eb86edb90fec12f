/*
 * A record with a type, a name and a set of small numeric fields. It is read from a little-endian
 * reader and written back by writeTo in the same field order. Getters and setters give plain
 * access to the fields, and toString returns the same fixed description for every record.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.ChannelRecord;
import com.bravirel.archive.PacketWriter;

import java.io.IOException;

public class Record extends ChannelRecord {
    private int type;
    private int left;
    private int top;
    private int width;
    private int height;
    private int stride;
    private int depth;
    private int angle;
    private String name;
    
    /**
     * Decoded once when the class loads and returned by every toString call, whatever the record
     * holds.
     */
    private static final String DESCRIPTION = decode("");
    
    public Record() {
        super(null);

        // Initialize state

        this.name = "";
    }
    
    /**
     * The order of the fields on the wire is not their declaration order: type as a short, height
     * as a byte, then name, width as a short, then top, left, stride, depth and angle as bytes.
     * writeTo must keep this exact order.
     */
    Record(ByteReader reader) throws IOException {
        super(null);

        // Set byte order
        reader.useLittleEndian();

        // Read record data
        this.type = reader.readShort();
        // Unsigned, so height, top, left, stride, depth and angle each read as 0 to 255.
        this.height = reader.readUnsignedByte();
        // A string with a short length prefix, read with the terminator flag set to true. writeTo
        // writes it with the same flag.
        this.name = reader.readShortLengthStringTerminated(true);
        this.width = reader.readShort();
        this.top = reader.readUnsignedByte();
        this.left = reader.readUnsignedByte();
        this.stride = reader.readUnsignedByte();
        this.depth = reader.readUnsignedByte();
        this.angle = reader.readUnsignedByte();
    }
    
    public int getType() {
        return type;
    }
    
    public int getLeft() {
        return left;
    }
    
    public int getTop() {
        return top;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public int getStride() {
        return stride;
    }
    
    public int getDepth() {
        return depth;
    }
    
    public int getAngle() {
        return angle;
    }
    
    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public void setLeft(int left) {
        this.left = left;
    }
    
    public void setTop(int top) {
        this.top = top;
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }
    
    public void setStride(int stride) {
        this.stride = stride;
    }
    
    public void setDepth(int depth) {
        this.depth = depth;
    }
    
    public void setAngle(int angle) {
        this.angle = angle;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String toString() {
		return DESCRIPTION;
    }
    
    /**
     * Sets the writer to little-endian itself, so the caller's byte order does not matter. The
     * field order must match the reading constructor.
     */
    void writeTo(PacketWriter writer) {
    	writer.useLittleEndian();

    	// Write record data
        writer.writeShort(this.type);
    	writer.writeByte(this.height);
    	writer.writeShortLengthStringTerminated(this.name, true);
    	writer.writeShort(this.width);
    	writer.writeByte(this.top);
    	writer.writeByte(this.left);
    	writer.writeByte(this.stride);
    	writer.writeByte(this.depth);
    	writer.writeByte(this.angle);
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        // XORs each char with one of five keys chosen by its position modulo 5, then interns the
        // result.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
