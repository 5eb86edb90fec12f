package com.bravirel.archive;

/**
 * A key and its value.
 */
public class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    static String keyOf(KeyValue item) {
        return item.key;
    }

    static String valueOf(KeyValue item) {
        return item.value;
    }

    public boolean equals(Object other) {
        return other instanceof KeyValue && key.equals(((KeyValue) other).key) && value.equals(((KeyValue) other).value);
    }

    public int hashCode() {
        return key.hashCode() ^ value.hashCode();
    }
}
