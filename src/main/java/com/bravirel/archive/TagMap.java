/*
 * Keeps TaggedBytes in insertion order and answers lookups by scanning for the first tag of the
 * requested type. Duplicates are allowed: later ones are hidden from the getters but are still
 * written by writeTo and removed by remove.
 */
package com.bravirel.archive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A block of tagged values ({@link TaggedBytes}), looked up by tag.
 */
public class TagMap {
    private final List tags = new ArrayList();

    public TagMap() {
    }

    /** Reads tagged values up to the end of the reader. */
    public TagMap(ByteReader in) throws IOException {
        while (in.available() > 0) tags.add(new TaggedBytes(in));
    }

    /**
     * Reads exactly count tags whatever the reader holds, while the other constructor reads until
     * available() reaches 0.
     */
    public TagMap(ByteReader in, int count) throws IOException {
        for (int i = 0; i < count; i++) tags.add(new TaggedBytes(in));
    }

    public TaggedBytes getTag(int type) {
        for (Iterator it = tags.iterator(); it.hasNext(); ) {
            TaggedBytes tag = (TaggedBytes) it.next();
            if (tag.getType() == type) return tag;
        }
        return null;
    }

    public boolean containsTag(int type) {
        return getTag(type) != null;
    }

    /** The number held by a tag, or 0 when it is missing. */
    public int getInt(int type) {
        TaggedBytes tag = getTag(type);
        return tag == null ? 0 : tag.intValue();
    }

    public String getString(int type) {
        return getStringOr(type, null);
    }

    public String getStringOr(int type, String fallback) {
        TaggedBytes tag = getTag(type);
        // A missing tag yields the fallback, which getString passes as null; getBytesOr works the
        // same way.
        return tag == null ? fallback : tag.asText();
    }

    public byte[] getBytes(int type) {
        return getBytesOr(type, null);
    }

    public byte[] getBytesOr(int type, byte[] fallback) {
        TaggedBytes tag = getTag(type);
        return tag == null ? fallback : tag.getData();
    }

    public void put(TaggedBytes tag) {
        tags.add(tag);
    }

    /**
     * Removing through the iterator lets the list shrink during the scan and drops every tag of
     * that type, not just the first.
     */
    public void remove(int type) {
        for (Iterator it = tags.iterator(); it.hasNext(); ) {
            if (((TaggedBytes) it.next()).getType() == type) it.remove();
        }
    }

    public int size() {
        return tags.size();
    }

    public void writeTo(PacketWriter writer) {
        for (Iterator it = tags.iterator(); it.hasNext(); ) ((TaggedBytes) it.next()).writeTo(writer);
    }
}
