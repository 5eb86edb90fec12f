package com.bravirel.jbuddy.conference;

import com.bravirel.jbuddy.IClient;
import java.io.IOException;

/**
 * A chat room of a client.
 */
public interface IConference {

    IClient getClient();

    /** @return the name of the user in the room */
    String getClientName();

    String getName();

    boolean isOnline();

    void invite(String[] names, String message) throws IOException;

    void decline(String reason) throws IOException;
}
