package com.bravirel.jbuddy.transport;

/** Dials the peer of a connection and runs its session. */
class ClientThread extends Thread {
    private final PeerConnection connection;

    ClientThread(PeerConnection connection) {
        this.connection = connection;
        setDaemon(true);
    }

    public void run() {
        try {
            PeerConnection.runClientTask(connection);
        } catch (Exception e) {
            PeerConnection.getLogger().logException(e);
        }
    }
}
