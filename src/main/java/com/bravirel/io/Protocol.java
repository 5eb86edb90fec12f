package com.bravirel.io;

/** The protocol a direct connection carries, known by name. */
public class Protocol {
    private final String name;

    public Protocol(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
