package com.bravirel.jbuddy.transport;

/** What a direct connection is made for, known to both peers by its id. */
public class ConnectionHandler {
    private final String id;

    public ConnectionHandler(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return id;
    }
}
