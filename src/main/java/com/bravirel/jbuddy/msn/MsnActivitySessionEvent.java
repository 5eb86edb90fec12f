package com.bravirel.jbuddy.msn;

import java.util.EventObject;

/**
 * An event of an activity session: with the command received, or the
 * exception that ended the connection.
 */
public class MsnActivitySessionEvent extends EventObject {

    String command;
    Exception exception;

    public MsnActivitySessionEvent(Object source) {
        super(source);
    }

    public String getCommand() {
        return command;
    }

    public Exception getException() {
        return exception;
    }
}
