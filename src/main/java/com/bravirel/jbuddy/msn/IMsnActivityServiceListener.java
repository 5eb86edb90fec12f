package com.bravirel.jbuddy.msn;

/**
 * Told of the activities that peers invite the client to.
 */
public interface IMsnActivityServiceListener {

    void invitationReceived(MsnActivityServiceEvent event);
}
