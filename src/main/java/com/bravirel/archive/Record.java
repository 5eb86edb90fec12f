/*
 * Immutable pair of a namespace string and a name string, both set once by the constructor.
 */
package com.bravirel.archive;

/**
 * A name within a namespace.
 */
public class Record {
    private final String namespace;
    private final String name;

    public Record(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }
}
