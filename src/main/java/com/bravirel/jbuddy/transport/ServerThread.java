package com.bravirel.jbuddy.transport;

/** Waits for the peer of a connection and runs its session. */
class ServerThread extends Thread {
    private final PeerConnection connection;

    ServerThread(PeerConnection connection) {
        this.connection = connection;
        setDaemon(true);
    }

    public void run() {
        try {
            PeerConnection.runServerTask(connection);
        } catch (Exception e) {
            PeerConnection.getLogger().logException(e);
        }
    }
}
