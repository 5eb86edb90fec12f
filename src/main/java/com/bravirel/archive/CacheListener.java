package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;

/**
 * Told when a file of a transfer is opened and when it is done.
 */
public interface CacheListener {
    void fireOpened(ObjectWrapper event);

    void fireClosed(ObjectWrapper event);
}
