package com.bravirel.archive;

import java.io.IOException;

/**
 * The value of a {@link Packet2}: a kind, flags and a text; kind 19 is an
 * {@link ItemList}.
 */
public class Attribute {
    private final int kind;
    private int flags;
    private String value;

    Attribute(int kind) {
        this.kind = kind;
    }

    public static Attribute read(int kind, int flags, String value, ByteReader reader) throws IOException {
        Attribute attribute = kind == 19 ? new ItemList(value) : new Attribute(kind);
        attribute.flags = flags;
        attribute.value = value;
        return attribute;
    }

    public int getKind() {
        return kind;
    }

    public int getFlags() {
        return flags;
    }

    public String getValue() {
        return encode();
    }

    String encode() {
        return value;
    }

    /** Writes what follows the text; a plain attribute has nothing more. */
    public void writeTo(PacketWriter writer) {
    }
}
