package com.bravirel.archive;

/**
 * Passes user info on.
 */
abstract class Base {
    abstract void dispatch(TrackInfo info, boolean self);
}
