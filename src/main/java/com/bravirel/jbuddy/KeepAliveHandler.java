package com.bravirel.jbuddy;

/**
 * What {@link PollThread} keeps alive.
 */
interface KeepAliveHandler {

    /** @return the time between two keep-alives, in milliseconds */
    long getInterval();

    void sendKeepAlive();
}
