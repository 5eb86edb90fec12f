package com.bravirel.archive.client;

/**
 * The reference the server gives a joined room: its messages and the
 * invitations to it carry it.
 */
public class Target {
    private final String value;

    public Target(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
