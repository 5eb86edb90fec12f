/*
 * StatusUtil hands state changes to these methods through the session's fire methods; TextUtil
 * hands received commands to incomingCommand.
 */
package com.bravirel.jbuddy.msn;

/**
 * Told of the events of an activity session.
 */
public interface IMsnActivitySessionListener {

    void accepted(MsnActivitySessionEvent event);

    void declined(MsnActivitySessionEvent event);

    void canceled(MsnActivitySessionEvent event);

    void ready(MsnActivitySessionEvent event);

    void incomingCommand(MsnActivitySessionEvent event);

    void lostConnection(MsnActivitySessionEvent event);
}
