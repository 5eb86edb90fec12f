package com.bravirel.archive;

/**
 * Takes a user's info when it arrives, and whether it is the account's own.
 */
public interface TrackHandler {
    void handle(Config account, TrackInfo info, boolean self);
}
