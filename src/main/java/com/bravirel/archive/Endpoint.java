package com.bravirel.archive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server connection that carries services: it numbers the requests of its
 * {@link BaseChannel}s, keeps their contexts, and hands each answer to the
 * service of its family.
 */
public class Endpoint extends Connection {
    private final List channels = new ArrayList();
    private final Map requests = new HashMap();
    private int requestId;
    /** Takes the services asked for by type. */
    ChannelListener listener;

    public Endpoint() {
    }

    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    static Channel[] getChannels(Endpoint endpoint) {
        synchronized (endpoint.channels) {
            return (Channel[]) endpoint.channels.toArray(new Channel[0]);
        }
    }

    void addChannel(BaseChannel channel) {
        synchronized (channels) {
            channels.add(channel);
        }
    }

    /** Keeps the connection alive. */
    public void refresh() throws IOException {
        if (!isConnected()) throw new IOException("not connected");
        sendKeepAlive();
    }

    public void close() {
        super.close();
    }

    synchronized void send(BaseChannel channel, int type, byte[] data, Envelope context) {
        requestId = (requestId + 1) & 0x7fffffff;
        if (context != null) requests.put(new Integer(requestId), context);
        sendReply(new DataMessage(channel.getType(), type, requestId, data));
    }

    void onDataMessage(DataMessage message) throws IOException {
        Envelope context;
        synchronized (this) {
            context = (Envelope) requests.remove(new Integer(message.getId()));
        }
        Channel[] all = getChannels(this);
        for (int i = 0; i < all.length; i++) {
            if (all[i].getType() == message.getFamily()) ((BaseChannel) all[i]).dispatch(message, context);
        }
    }
}
