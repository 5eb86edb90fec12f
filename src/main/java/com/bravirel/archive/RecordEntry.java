package com.bravirel.archive;

import java.io.IOException;

/**
 * Record with a type, a timestamp, a descriptor and optional tagged fields.
 */
public class RecordEntry {


    private int type;

    private Descriptor metadata;

    private long timestamp;

    private byte[] payload;

    private String comment = "";

    private String name;

    private byte[] key;

    private byte[] extra;
    
    private byte[] hash;

    private Integer port;
    
    private Integer count;

    private Integer level;

    private boolean encrypted;

    private boolean active;

    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };

    public static final int
            KIND_NONE = 0;

    public static final int
            KIND_ONE = 1;

    public static final int
            KIND_TWO = 2;

    public static final int
            LEVEL_ONE = 1;

    public static final int
            LEVEL_TWO = 2;

    public static final int
            PRIORITY_LOW = 1;

    public static final int
            PRIORITY_MID = 2;

    public static final int
            PRIORITY_HIGH = 3;


    // ----------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------

    public RecordEntry(ByteReader r) throws IOException {
        type = r.readShort();
        timestamp = r.readLong();
        metadata = new Descriptor(r);

        TagMap m = new TagMap(r);
        key = m.getBytesOr(0x02, null);
        extra = m.getBytesOr(0x03, null);
        hash = m.getBytesOr(0x04, null);
        port = m.containsTag(0x05) ? new Integer(m.getInt(0x05)) : null;
        level = m.containsTag(0x0A) ? new Integer(m.getInt(0x0A)) : null;
        count = m.containsTag(0x0B) ? new Integer(m.getInt(0x0B)) : null;
        active = m.containsTag(0x0F);
        encrypted = m.containsTag(0x10);

        if (m.containsTag(0x0C)) {
            String charset = m.getStringOr(0x0D, STRINGS[0]);
            byte[] nb = m.getBytes(0x0C);
            name = Codec.decode(nb, charset);
        }
        payload = m.getBytesOr(0x2711, new byte[0]);
        comment = m.getStringOr(0x2712, "");
    }

    /**
     * Create a simple instance.
     *
     * @param type       Entry type.
     * @param descriptor A descriptor
     */
    public RecordEntry(int type, Descriptor descriptor) {
        this.type = type;
        metadata = descriptor;
        timestamp = 0;
    }

    // ----------------------------------------------------------------------------
    // Getters
    // ----------------------------------------------------------------------------

    /**
     * This entry active ?
     *
     * @return True if so, false otherwise.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Get count information.
     *
     * @return Count, or 0 if not set.
     */
    public int getCount() {
        return count == null ? 0 : count.intValue();
    }

    /**
     * Timestamp of this entry; 0 for a newly created one.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Return the associated data.
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Entry comment; may be empty.
     */
    public String getComment() {
        return comment;
    }

    /**
     * Entry name; may be null.
     */
    public String getName() {
        return name;
    }

    /**
     * The key; may be null.
     */
    public byte[] getKey() {
        return key;
    }

    /**
     * Is this record encrypted ?
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Get the metadata.
     *
     * @return metadata
     */
    public Descriptor getMetadata() {
        return metadata;
    }

    /**
     * Extra data; may be null.
     */
    public byte[] getExtra() {
        return extra;
    }

    /**
     * Get the port number.
     *
     * @return Port number, or 5190 if not set.
     */
    public int getPort() {
        return port == null ? 5190 : port.intValue();
    }

    /**
     * Level.
     *
     * @return Level, or 0 if not set.
     */
    public int getLevel() {
        return level == null ? 0 : level.intValue();
    }

    /**
     * Get the entry type.
     */
    public int getType() {
        return type;
    }

    /**
     * The hash; may be null.
     */
    public byte[] getHash() {
        return hash;
    }

    // ----------------------------------------------------------------------------
    // Operations
    // ----------------------------------------------------------------------------

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Set count information.
     *
     * @param count Count.
     */
    public void setCount(int count) {
        this.count = new Integer(count);
    }

    /**
     * Set the entry time.
     *
     * @param timestamp Time value
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public void setPort(int port) {
        this.port = new Integer(port);
    }

    public void setLevel(int level) {
        this.level = new Integer(level);
    }

    /**
     * Returns a string representation of this record.
     */
    public String toString() {
        return STRINGS[1] + type + "" + metadata + "";
    }

    // ----------------------------------------------------------------------------
    // Internals
    // ----------------------------------------------------------------------------

    /**
     * Writes the fixed fields, then each set optional field as a tagged value.
     */
    public void writeTo(PacketWriter writer) {
        writer.writeShort(type);
        writer.writeLong(timestamp);
        metadata.writeTo(writer);

        if (name != null) {
            String cs = Codec.pickCharset(name);
            new TaggedBytes(0x0D, cs).writeTo(writer);
            new TaggedBytes(0x0C, Codec.encode(name, cs)).writeTo(writer);
        }
        if (key != null) {
            new TaggedBytes(0x02, key).writeTo(writer);
        }
        if (extra != null) {
            new TaggedBytes(0x03, extra).writeTo(writer);
        }
        if (hash != null) {
            new TaggedBytes(0x04, hash).writeTo(writer);
        }
        if (port != null) {
            new TaggedBytes(0x05, port.shortValue()).writeTo(writer);
        }
        if (level != null) {
            new TaggedBytes(0x0A, level.shortValue()).writeTo(writer);
        }
        if (count != null) {
            new TaggedBytes(0x0B, count.shortValue()).writeTo(writer);
        }
        if (active) {
            new TaggedBytes(0x0F).writeTo(writer);
        }
        if (encrypted) {
            new TaggedBytes(0x10).writeTo(writer);
        }
        if (payload != null) {
            new TaggedBytes(0x2711, payload).writeTo(writer);
        }
        if (comment.length() <= 0) {
            return;
        }
        new TaggedBytes(0x2712, comment).writeTo(writer);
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
                    key = 125;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 111;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
