/*
 * Holds one channel's settings as plain fields and converts them to and from a little-endian
 * binary record. The stream constructor and writeTo walk the same field sequence: id and mode as
 * shorts, the name as a length-prefixed string, and the rest as single bytes. A record written by
 * one can therefore be read back by the other.
 */
package com.bravirel.archive;

import java.io.IOException;

public class ChannelInfo extends ChannelRecord
{

    private String name;
    private int channelId;
    private int volume;
    private int pan;
    private int mode;
    private int rate;
    private int level;
    private int limit;
    private int priority;
    
    /**
     * Built once when the class loads, through decode, and returned unchanged by toString.
     */
    static final private String description = decode("");
    
    /**
     * Leaves every numeric field at zero and sets the name to an empty string rather than null, so
     * a blank channel can be filled through the setters and then written.
     */
    public ChannelInfo() {
        super(null);
        name = "";
    }

    /** Reads the channel description from the given stream. */
    ChannelInfo(ByteReader reader) throws IOException {
        super(null);
        // Switches the reader to little-endian before any field is read; writeTo does the same on
        // the writer, and both must agree.
        reader.useLittleEndian();
        // The stream order differs from the declaration order, because the name sits between
        // volume and mode, so any new field must be placed identically here and in writeTo.
        channelId = reader.readShort();
        volume = reader.readByte();
        name = reader.readShortLengthStringTerminated(true);
        mode = reader.readShort();
        pan = reader.readByte();
        rate = reader.readByte();
        level = reader.readByte();
        limit = reader.readByte();
        priority = reader.readByte();
    }

    public int getChannelId() {
        return channelId;
    }

    public int getVolume() {
        return volume;
    }

    public int getPan() {
        return pan;
    }

    public int getMode() {
        return mode;
    }

    public int getRate() {
        return rate;
    }

    public int getLevel() {
        return level;
    }

    public int getLimit() {
        return limit;
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setPan(int pan) {
        this.pan = pan;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the same fixed text for every instance, whatever the field values.
     */
    public String toString() {
        return description;
    }

    /** Writes the channel description to the given writer.

    @param writer Receives the channel fields.
    */
    void writeTo(PacketWriter writer) {
        writer.useLittleEndian();
        writer.writeShort(channelId);
        writer.writeByte(volume);
        // Passes true just as the constructor does, so the string is written in the form the
        // constructor expects to read.
        writer.writeShortLengthStringTerminated(name, true);
        writer.writeShort(mode);
        writer.writeByte(pan);
        writer.writeByte(rate);
        writer.writeByte(level);
        writer.writeByte(limit);
        writer.writeByte(priority);
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its position modulo 5, so the five keys
        // repeat in a cycle; index 7, for example, gives 7 % 5 = 2 and key 65. Applying the method
        // twice returns the input.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

}
