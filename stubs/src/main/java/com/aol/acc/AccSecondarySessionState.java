package com.aol.acc;

/**
 * Stand-in for the ACC SDK's states of a secondary session (a chat room or a file transfer),
 * written for this project because the SDK can't be had.
 */
public enum AccSecondarySessionState {
    /** an invitation that waits for an answer */
    ReceivedProposal,
    Online,
    Offline
}
