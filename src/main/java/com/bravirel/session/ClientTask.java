package com.bravirel.session;

import com.bravirel.io.EndianOutputStream;

import java.io.IOException;

/**
 * Sends a text client's first packet, an empty one, off the session's thread:
 * the peer counts its first packet as the sign that the channel is up.
 */
class ClientTask implements Runnable {

    private final Client client;

    ClientTask(Client client) {
        this.client = client;
    }

    static void schedule(ClientTask task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        try {
            EndianOutputStream out = new EndianOutputStream(false);
            out.writeInt(128);
            out.writeShort(8);
            out.writeInt(2);
            out.write(new byte[2]);
            Client.sendRaw(client, out.toByteArray2());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
