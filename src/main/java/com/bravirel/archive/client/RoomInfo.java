package com.bravirel.archive.client;

/**
 * The room a connection asked for, and the target the server gave it when
 * it was joined (null before).
 */
public class RoomInfo {
    private final Room room;
    private Target target;

    RoomInfo(Room room) {
        this.room = room;
    }

    public Room getRoom() {
        return room;
    }

    public synchronized Target getTarget() {
        return target;
    }

    synchronized void setTarget(Target target) {
        this.target = target;
    }
}
