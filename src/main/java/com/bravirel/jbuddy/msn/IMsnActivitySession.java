package com.bravirel.jbuddy.msn;

import com.bravirel.jbuddy.IMsnClient;

import java.io.IOException;

/**
 * A session of an application with a peer: invited, accepted or declined,
 * then exchanging commands until it is closed.
 */
public interface IMsnActivitySession {

    int getAppId();

    String getAppName();

    IMsnClient getClient();

    String getParticipant();

    boolean isOutgoing();

    boolean isOnline();

    void addActivitySessionListener(IMsnActivitySessionListener listener);

    void removeActivitySessionListener(IMsnActivitySessionListener listener);

    void invite() throws IOException;

    void accept() throws IOException;

    void decline() throws IOException;

    void sendCommand(String command) throws IOException;

    void close();
}
