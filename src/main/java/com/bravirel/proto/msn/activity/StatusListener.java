package com.bravirel.proto.msn.activity;

/**
 * Told of the changes of an activity's state.
 */
public interface StatusListener {

    void accepted();

    void declined();

    void canceled();

    void ready();

    void lostConnection(Exception e);
}
