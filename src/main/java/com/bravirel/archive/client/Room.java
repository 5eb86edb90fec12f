package com.bravirel.archive.client;

/**
 * A chat room as it is asked for: the exchange that holds it and its name.
 */
public class Room {
    private final int exchange;
    private final String name;

    public Room(int exchange, String name) {
        this.exchange = exchange;
        this.name = name;
    }

    public int getExchange() {
        return exchange;
    }

    public String getName() {
        return name;
    }
}
