package com.bravirel.jbuddy.transport;

import com.bravirel.jbuddy.core.Context;

import java.util.ArrayList;
import java.util.List;

/** Keeps the direct connections of a client that are open, and the signalling they use. */
public class ConnectionManager {
    private final Context context;
    private final List connections = new ArrayList();

    public ConnectionManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public synchronized void register(PeerConnection connection) {
        if (!connections.contains(connection)) {
            connections.add(connection);
        }
    }

    public synchronized void unregister(PeerConnection connection) {
        connections.remove(connection);
    }

}
