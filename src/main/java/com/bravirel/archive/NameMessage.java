package com.bravirel.archive;

/**
 * A numbered notice text sent by the server.
 */
public class NameMessage {
    private final int id;
    private final String text;

    public NameMessage(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
