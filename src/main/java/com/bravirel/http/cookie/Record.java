package com.bravirel.http.cookie;

/**
 * One numbered field of a server reply.
 */
public class Record {
    private final int type;
    private final String text;

    public Record(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
