/*
 * Holds a record that is read from and written to the same layout: a name with a 16-bit length,
 * three 16-bit numbers, and a block of tags with a 16-bit length. The copy constructor clones the
 * attributes by serializing them and parsing each tagged entry back, so the copy gets its own
 * TagMap.
 */
package com.bravirel.archive;

import java.io.IOException;

/**
 * A stored record: name, group id, item id, type and tagged attributes.
 */
public class BaseRecordProperty {
    private String name;
    private final int groupId;
    private final int itemId;
    private final int type;
    private final TagMap attributes;

    public BaseRecordProperty(ByteReader in) throws IOException {
        name = in.readShortLengthStringTerminated(false);
        groupId = in.readShort();
        itemId = in.readShort();
        type = in.readShort();
        // The tags are read from their own length-prefixed block, so parsing them cannot consume
        // the bytes that follow it.
        attributes = new TagMap(new ByteReader(in.readBytes()));
    }

    public BaseRecordProperty(BaseRecordProperty other) {
        this(other.name, other.groupId, other.itemId, other.type);
        PacketWriter copy = new PacketWriter();
        other.attributes.writeTo(copy);
        try {
            ByteReader in = new ByteReader(copy.toByteArray());
            while (in.available() > 0) attributes.put(new TaggedBytes(in));
        } catch (IOException e) {
        }
    }

    public BaseRecordProperty(String name, int groupId, int itemId, int type) {
        this.name = name;
        this.groupId = groupId;
        this.itemId = itemId;
        this.type = type;
        this.attributes = new TagMap();
    }

    public String getStoredValue() {
        return name;
    }

    public void setStoredValue(String name) {
        this.name = name;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getType() {
        return type;
    }

    public TagMap getAttributes() {
        return attributes;
    }

    public void putString(int tag, String value) {
        // Removing first means a null value deletes the tag, and a non-null value replaces it
        // instead of adding a duplicate.
        attributes.remove(tag);
        if (value != null) attributes.put(new TaggedBytes(tag, value));
    }

    public String getString(int tag, String fallback) {
        return attributes.getStringOr(tag, fallback);
    }

    public void writeTo(PacketWriter out) {
        out.writeShortLengthStringTerminated(name, false);
        out.writeShort(groupId);
        out.writeShort(itemId);
        out.writeShort(type);
        PacketWriter tags = new PacketWriter();
        attributes.writeTo(tags);
        out.writeShortLengthBytes(tags.toByteArray());
    }
}
