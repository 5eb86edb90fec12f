package com.bravirel.jbuddy.sametime;

import com.lotus.sametime.lookup.ResolveEvent;

/**
 * Describes the reason codes of the toolkit's failures.
 */
class ErrorFormatter {

    /** @return what the code means, if known, and the code in hexadecimal */
    static String describe(int reason) {
        String text;
        switch (reason) {
        case ResolveEvent.NOT_FOUND:
            text = "no such user";
            break;
        case ResolveEvent.NOT_LOGGED_IN:
            text = "not logged in";
            break;
        default:
            text = "error";
        }
        return text + " (0x" + Integer.toHexString(reason) + ")";
    }
}
