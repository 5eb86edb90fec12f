package com.bravirel.archive;

/**
 * Named data, such as a profile text and its content type.
 */
public class NamedBlob {
    private final String name;
    private final byte[] bytes;

    public NamedBlob(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
