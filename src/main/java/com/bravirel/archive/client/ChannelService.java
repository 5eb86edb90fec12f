/*
 * Keeps a map from invitation id to Channel that both directions share. send registers a channel
 * before its record goes out. onPacket, run for arriving packets, looks the id up to route an
 * answer, or creates a channel for an unknown proposal and tells the listeners. The map is guarded
 * by this object's lock, and listener and channel callbacks run outside it.
 */
package com.bravirel.archive.client;

import com.bravirel.archive.BaseChannel;
import com.bravirel.archive.ByteReader;
import com.bravirel.archive.DataMessage;
import com.bravirel.archive.Endpoint;
import com.bravirel.archive.Envelope;
import com.bravirel.archive.PacketWriter;
import com.bravirel.archive.RecordEntry;
import com.bravirel.archive.TrackInfo;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The invitations of an account (the messaging service, family 4): sends a
 * channel's record to its peer, and takes the records peers send. A new
 * proposal is offered to the listeners as an incoming channel; an answer goes
 * to the channel of its id.
 */
public class ChannelService extends BaseChannel {
    static final int SEND = 6, RECEIVED = 7;

    /**
     * Keys are Long ids taken from each record's timestamp, which Channel.open sets before the
     * first send.
     */
    private final Map channels = new HashMap();
    private final com.bravirel.markup.Channel listeners = new com.bravirel.markup.Channel(ChannelListener.class);
    private final ChannelListener events = (ChannelListener) listeners.getDispatcher();

    public ChannelService(Endpoint session) {
        super(session, 4, 1, 272, 2262);
    }

    public void addListener(ChannelListener listener) {
        listeners.add(listener);
    }

    synchronized void send(Channel channel, RecordEntry entry) {
        // Registered first so that an answer coming back at once finds its channel.
        channels.put(new Long(channel.getId()), channel);
        PacketWriter out = new PacketWriter();
        out.writeByteLengthStringDefault(channel.getPeerName());
        entry.writeTo(out);
        sendBytes(SEND, out.toByteArray(), null);
    }

    synchronized void remove(Channel channel) {
        channels.remove(new Long(channel.getId()));
    }

    protected void onPacket(DataMessage message, Envelope context) throws IOException {
        if (message.getType() != RECEIVED) return;
        ByteReader in = message.getReader();
        TrackInfo sender = new TrackInfo(in);
        RecordEntry entry = new RecordEntry(in);
        Channel channel;
        synchronized (this) {
            channel = (Channel) channels.get(new Long(entry.getTimestamp()));
            // A proposal under an id already known is passed to answered, which ignores it; any
            // other record with an unknown id is dropped.
            if (channel == null && entry.getType() == RecordEntry.KIND_NONE) {
                channel = new Channel(this, sender.getRawName(), entry);
                channels.put(new Long(channel.getId()), channel);
                entry = null;
            }
        }
        // A null entry marks a channel that was just created above.
        if (entry == null) {
            events.channelOpened(channel);
        } else if (channel != null) {
            channel.answered(entry);
        }
    }
}
