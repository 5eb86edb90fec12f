/*
 * Hands each dispatched track info and its self flag to the handler of the Config it was built
 * with, passing that Config along.
 */
package com.bravirel.archive;

class Relay extends Base {
    private final Config core;

    Relay(Config core) {
        this.core = core;
    }

    void dispatch(TrackInfo info, boolean self) {
        core.handler.handle(core, info, self);
    }
}
