/*
 * Counts the events handed to onEvent, incrementing under the instance lock so getEventCount reads
 * a consistent total across threads.
 */
package com.bravirel.net;

import com.bravirel.archive.BaseRecordProperty;

/**
 * Takes the events of a stored list; counts them.
 */
class BaseHandler {
    private final Connection2 connection;
    private int events;

    BaseHandler(Connection2 connection) {
        this.connection = connection;
    }

    synchronized int getEventCount() {
        return events;
    }

    void onEvent(BaseRecordProperty event, Context2 context) {
        synchronized (this) {
            events++;
        }
    }
}
