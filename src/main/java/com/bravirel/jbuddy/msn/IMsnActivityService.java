package com.bravirel.jbuddy.msn;

import com.bravirel.jbuddy.IMsnClient;

import java.io.IOException;

/**
 * A client's activities: sessions of an application with a peer.
 */
public interface IMsnActivityService {

    IMsnClient getClient();

    void addActivityServiceListener(IMsnActivityServiceListener listener);

    void removeActivityServiceListener(IMsnActivityServiceListener listener);

    IMsnActivitySession createSession(String machine, int port, String name) throws IOException;
}
