package com.bravirel.archive.event;

import java.util.EventObject;

/**
 * A change of a connection's state, or an error it met.
 */
public class ConnectionEvent extends EventObject {
    private Exception exception;

    public ConnectionEvent(Object source) {
        super(source);
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
