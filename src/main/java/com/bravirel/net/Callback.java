package com.bravirel.net;

import com.bravirel.archive.BaseRecordProperty;

/**
 * Code run for a named entry of the stored list when an event names it.
 */
public interface Callback {
    void handle(Connection2 connection, BaseRecordProperty entry, Context2 context);
}
