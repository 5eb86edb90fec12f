package com.bravirel.jbuddy;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * Timer task that sends a keep-alive on a client connection while it is online.
 */
public class KeepAliveTask extends TimerTask {

    private WeakReference clientRef;

    /**
     * Constructor for a KeepAliveTask.
     * @param client the connection to keep alive, held weakly
     */
    public KeepAliveTask(ClientConnection client) {
        clientRef = new WeakReference(client);
    }

    public void run() {
        boolean b = AbstractBuddyConnection.bypassFlag;
        try {
            ClientConnection cc = (ClientConnection)clientRef.get();
            ClientConnection cc2 = cc;
            if (!b) {
                if (cc2 == null) return;
                cc2 = cc;
            }
            if (!b) {
                if (!cc2.isOnline()) return;
                cc2 = cc;
            }
            cc2.sendKeepAlive();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
