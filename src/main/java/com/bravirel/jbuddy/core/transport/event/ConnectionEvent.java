/*
 * Carries the source of a direct connection's event and at most one of a message or an exception;
 * each public constructor fills one of them or neither, and the other stays null.
 */
package com.bravirel.jbuddy.core.transport.event;

import java.util.EventObject;

/** An event of a direct connection, with its message or exception where it has one. */
public class ConnectionEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String message;
    private final Exception exception;

    public ConnectionEvent(Object source) {
        this(source, null, null);
    }

    public ConnectionEvent(Object source, String message) {
        this(source, message, null);
    }

    public ConnectionEvent(Object source, Exception exception) {
        this(source, null, exception);
    }

    /**
     * Every public constructor passes through here, so a field it does not take is set to null.
     */
    private ConnectionEvent(Object source, String message, Exception exception) {
        super(source);
        this.message = message;
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }
}
