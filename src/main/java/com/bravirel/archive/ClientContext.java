package com.bravirel.archive;

import com.bravirel.io.Config;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the transfers of an account share: its transfer service, the sockets
 * to reach peers with, the peers' direct-connection details by invitation id,
 * and the handlers that pass a peer's address on to its transfer.
 */
public class ClientContext {
    private final TransferService service;
    private final Config settings;
    private final List handlers = new ArrayList();
    private final Map extensions = new HashMap();

    public ClientContext(TransferService service, Config settings) {
        this.service = service;
        this.settings = settings;
    }

    public TransferService getService() {
        return service;
    }

    public Config getSettings() {
        return settings;
    }

    public synchronized void addHandler(SendHandler handler) {
        handlers.add(handler);
    }

    public synchronized void removeHandler(SendHandler handler) {
        handlers.remove(handler);
    }

    public synchronized void putExtensions(int id, Extensions details) {
        extensions.put(new Integer(id), details);
    }

    public synchronized Extensions find(int id) {
        return (Extensions) extensions.get(new Integer(id));
    }

    /** Hands the peer's address for invitation id to its transfer; false when none waits for it. */
    public boolean connect(int id, String host, int port) throws IOException {
        SendHandler[] all;
        synchronized (this) {
            all = (SendHandler[]) handlers.toArray(new SendHandler[0]);
        }
        for (int i = 0; i < all.length; i++) {
            if (all[i].connect(id, host, port)) return true;
        }
        return false;
    }
}
