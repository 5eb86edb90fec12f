package com.bravirel.archive;

import com.bravirel.markup.Channel;
import java.util.Timer;

/**
 * Base of a file transfer of an account: its service, its context (the
 * "connection" its handlers register with and the resolver of the peers'
 * details), a timer of its own and the listeners told of the peer's
 * connection.
 */
public abstract class BaseTransfer {
    private final Channel accepted = new Channel(AcceptListener.class);
    protected final AcceptListener dispatcher = (AcceptListener) accepted.getDispatcher();
    protected final TransferService service;
    protected final ClientContext connection;
    protected final ClientContext resolver;
    protected final Timer timer = new Timer(true);

    protected BaseTransfer(ClientContext context) {
        this.connection = context;
        this.resolver = context;
        this.service = context.getService();
    }

    public void addListener(AcceptListener listener) {
        accepted.add(listener);
    }

    public void removeListener(AcceptListener listener) {
        accepted.remove(listener);
    }
}
