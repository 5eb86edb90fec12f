/*
 * Binds a service family to an endpoint. The constructor registers the channel with that endpoint,
 * the send methods pass typed payloads to it, and dispatch routes each incoming message. Dispatch
 * offers a message to the registered response pools in order and stops at the first pool that
 * accepts it. Otherwise, a type-1 message with a context becomes an error reply for onRequest, and
 * any other message goes to onPacket. sendRequest stores the request type in the context so that
 * the error reply can name it.
 */
package com.bravirel.archive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A service (family) on an {@link Endpoint}: sends its requests there and
 * takes the answers, first offering them to its waiting pools.
 */
public abstract class BaseChannel implements Channel {
    private final Endpoint endpoint;
    private final int family;
    private final int version;
    private final int toolId;
    private final int toolVersion;
    private final List pools = new ArrayList();

    protected BaseChannel(Endpoint endpoint, int family, int version, int toolId, int toolVersion) {
        this.endpoint = endpoint;
        this.family = family;
        this.version = version;
        this.toolId = toolId;
        this.toolVersion = toolVersion;
        // This runs inside the superclass constructor, before any subclass fields are initialised.
        endpoint.addChannel(this);
    }

    public int getType() {
        return family;
    }

    public int getVersion() {
        return version;
    }

    public int getToolId() {
        return toolId;
    }

    public int getToolVersion() {
        return toolVersion;
    }

    public void sendCode(int type) {
        sendBytes(type, new byte[0], null);
    }

    public void sendTags(int type, TagMap tags) {
        PacketWriter writer = new PacketWriter();
        tags.writeTo(writer);
        sendBytes(type, writer.toByteArray(), null);
    }

    public void sendBytes(int type, byte[] data, Envelope context) {
        endpoint.send(this, type, data, context);
    }

    /** Sends a request whose error answer comes to {@link #onRequest} with the context returned. */
    protected Envelope sendRequest(int type, byte[] data) {
        Envelope context = new Envelope();
        // KEY_B carries the request type back to onRequest as its type argument.
        context.putInt(Envelope.KEY_B, type);
        sendBytes(type, data, context);
        return context;
    }

    public synchronized void addPool(ResponsePool pool) {
        pools.add(pool);
    }

    public synchronized void removePool(ResponsePool pool) {
        pools.remove(pool);
    }

    /** Type 1 is the server's error answer to a request: code, then tags. */
    void dispatch(DataMessage message, Envelope context) throws IOException {
        ResponsePool[] waiting;
        synchronized (this) {
            // The pools are copied under the lock, so offer runs without the lock held and a pool
            // can be removed while the loop goes on.
            waiting = (ResponsePool[]) pools.toArray(new ResponsePool[0]);
        }
        for (int i = 0; i < waiting.length; i++) {
            if (waiting[i].offer(message)) return;
        }
        // A type-1 message without a context falls through to onPacket.
        if (message.getType() == 1 && context != null) {
            ByteReader in = message.getReader();
            ReplyContext reply = new ReplyContext(in.readShort());
            onRequest(reply, new TagMap(in), context.getInt(Envelope.KEY_B), context);
        } else {
            onPacket(message, context);
        }
    }

    protected void onRequest(ReplyContext reply, TagMap tags, int type, Envelope context) {
    }

    protected void onPacket(DataMessage message, Envelope context) throws IOException {
    }
}
