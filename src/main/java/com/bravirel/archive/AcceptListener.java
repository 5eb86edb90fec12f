package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;

/**
 * Told when the peer of a transfer has connected, or could not.
 */
public interface AcceptListener {
    void onAccepted(ObjectWrapper event);

    void onAcceptFailed(ObjectWrapper event);
}
