package com.bravirel.archive.client;

import com.bravirel.archive.Config;
import com.bravirel.archive.Descriptor;
import com.bravirel.archive.Entry;
import com.bravirel.archive.RecordEntry;
import com.bravirel.net.Utils;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * An invitation between two users of the server. The inviting side opens it
 * to a peer with a capability, a target and a message; the invited side reads
 * the target from its stream, then accepts or closes it, and the inviting
 * side's listeners are told when the peer accepted. Its record is a
 * {@link RecordEntry}: the proposal, then the answer under the same id.
 */
public class Channel {
    private final ChannelService service;
    private final String peer;
    private final RecordEntry entry;
    private final com.bravirel.markup.Channel listeners = new com.bravirel.markup.Channel(ChannelListener.class);
    private final ChannelListener events = (ChannelListener) listeners.getDispatcher();

    /**
     * @param localName the name the peer is shown as the inviter's
     * @param outgoing whether this side invites (an incoming channel is made by the service)
     */
    public Channel(Config session, String localName, String peer, Descriptor capability, boolean outgoing) {
        this(session.getChannelService(), peer, new RecordEntry(RecordEntry.KIND_NONE, capability));
        entry.setName(localName);
    }

    Channel(ChannelService service, String peer, RecordEntry entry) {
        this.service = service;
        this.peer = peer;
        this.entry = entry;
    }

    /** Whether the peer may connect to this side directly. */
    public void setEnabled(boolean enabled) {
        entry.setActive(enabled);
    }

    public void setTarget(String target) {
        entry.setPayload(Entry.dataOf(new Entry(target)));
    }

    public void setMessage(String message) {
        entry.setComment(message);
    }

    public String getMessage() {
        return entry.getComment();
    }

    public String getPeerName() {
        return peer;
    }

    /** @return what the invitation carries: its target */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(entry.getPayload());
    }

    public void addListener(ChannelListener listener) {
        listeners.add(listener);
    }

    /** Sends the invitation to the peer. */
    public void open() {
        entry.setTimestamp(Utils.randomToken());
        service.send(this, entry);
    }

    public void accept() {
        answer(RecordEntry.KIND_TWO);
    }

    /** Withdraws the invitation, or declines the peer's. */
    public void close() {
        answer(RecordEntry.KIND_ONE);
        service.remove(this);
    }

    private void answer(int kind) {
        RecordEntry answer = new RecordEntry(kind, entry.getMetadata());
        answer.setTimestamp(entry.getTimestamp());
        service.send(this, answer);
    }

    long getId() {
        return entry.getTimestamp();
    }

    void answered(RecordEntry answer) {
        if (answer.getType() == RecordEntry.KIND_TWO) {
            events.channelReady(this);
        } else if (answer.getType() == RecordEntry.KIND_ONE) {
            service.remove(this);
        }
    }

    public String toString() {
        return peer + " " + Long.toHexString(getId());
    }
}
