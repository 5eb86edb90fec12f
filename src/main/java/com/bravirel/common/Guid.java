package com.bravirel.common;

import java.util.UUID;

/**
 * A globally unique identifier, written as 32 hexadecimal digits in the
 * groups 8-4-4-4-12 between braces.
 */
public class Guid {

    /** the identifier of all zeros */
    public static final Guid DEFAULT = new Guid(new UUID(0, 0));

    private final UUID uuid;

    private Guid(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * @param text the identifier, with or without braces
     * @throws IllegalArgumentException when the text is no identifier
     */
    public Guid(String text) throws IllegalArgumentException {
        if (text.startsWith("{") && text.endsWith("}")) {
            text = text.substring(1, text.length() - 1);
        }
        if (text.length() != 36) {
            throw new IllegalArgumentException("not an identifier: " + text);
        }
        this.uuid = UUID.fromString(text);
    }

    /** @return a new random identifier */
    public static Guid create() {
        return new Guid(UUID.randomUUID());
    }

    public String toString() {
        return "{" + uuid.toString().toUpperCase() + "}";
    }
}
