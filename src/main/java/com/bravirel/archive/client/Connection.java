/*
 * join sends the request and blocks on this object's monitor until one of three things happens:
 * onPacket stores the server's target and sets connected, onRequest stores a refusal, or 30
 * seconds pass. The fields joining, connected, failure and request are read and written under that
 * lock. Once the room is joined, send, close and the room packets all go by the target: keyed
 * writes it first, and onPacket drops room packets whose key differs.
 */
package com.bravirel.archive.client;

import com.bravirel.archive.BaseChannel;
import com.bravirel.archive.ByteReader;
import com.bravirel.archive.DataMessage;
import com.bravirel.archive.Endpoint;
import com.bravirel.archive.Entry;
import com.bravirel.archive.Envelope;
import com.bravirel.archive.PacketWriter;
import com.bravirel.archive.ReplyContext;
import com.bravirel.archive.TagMap;
import com.bravirel.archive.TrackInfo;
import com.bravirel.markup.Channel;
import java.io.IOException;

/**
 * A chat room on an account's connection (the room service, family 14). A
 * join names the exchange and the room; the server answers with the room's
 * target, which every later message of the room carries first, so that the
 * rooms of one account tell theirs apart. Arrivals and departures carry the
 * users' info, a message its sender's info and its text; the server closes
 * a room with a code, 0 when it was left.
 */
public class Connection extends BaseChannel {
    /**
     * onPacket takes types 3 through 9; SEND and LEAVE fall in that range, but the switch acts on
     * neither.
     */
    static final int JOIN = 2, JOINED = 3, ARRIVED = 4, DEPARTED = 5, SEND = 6, RECEIVED = 7, LEAVE = 8, CLOSED = 9;
    /** how long a join waits for the server */
    static final long JOIN_TIMEOUT = 30000;

    private final RoomInfo info;
    private final Messenger messenger = new Messenger(this);
    private final Channel listeners = new Channel(ConnectionListener.class);
    private final ConnectionListener events = (ConnectionListener) listeners.getDispatcher();
    private boolean joining;
    private boolean connected;
    private IOException failure;
    private Envelope request;

    public Connection(Endpoint session, int exchange, String name) {
        super(session, 14, 1, 272, 2262);
        info = new RoomInfo(new Room(exchange, name));
    }

    public RoomInfo getRoomInfo() {
        return info;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    /** Asks to join the room and waits until the server lets it in or refuses. */
    public synchronized void join() throws IOException {
        PacketWriter out = new PacketWriter();
        out.writeShort(info.getRoom().getExchange());
        out.writeShortLengthStringDefault(info.getRoom().getName());
        // Reset before sending, so a failure from an earlier join is not rethrown and a JOINED is
        // taken only while this call waits.
        joining = true;
        failure = null;
        request = sendRequest(JOIN, out.toByteArray());
        long end = System.currentTimeMillis() + JOIN_TIMEOUT;
        try {
            // left is recomputed after each wakeup, so a notifyAll for anything else does not
            // lengthen the 30000 ms budget: woken after 12000 ms, it waits 18000 more. left > 0
            // also keeps wait(0), which would wait with no limit, from being called.
            for (long left = JOIN_TIMEOUT; !connected && failure == null && left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            throw new IOException(e.toString());
        } finally {
            // Cleared on every exit, so a JOINED that arrives after a timeout is ignored.
            joining = false;
        }
        if (failure != null) throw failure;
        if (!connected) throw new IOException("the server did not answer the join of " + info.getRoom().getName());
    }

    /** Leaves the room. */
    public void close() {
        synchronized (this) {
            // The flag is switched under the lock but LEAVE is sent outside it, so a second close
            // returns before sending again.
            if (!connected) return;
            connected = false;
        }
        sendBytes(LEAVE, keyed().toByteArray(), null);
    }

    void send(String text) throws IOException {
        if (!isConnected()) throw new IOException("the room " + info.getRoom().getName() + " is not joined");
        PacketWriter out = keyed();
        new Entry(text).writeTo(out);
        sendBytes(SEND, out.toByteArray(), null);
    }

    private PacketWriter keyed() {
        PacketWriter out = new PacketWriter();
        out.writeShortLengthStringDefault(info.getTarget().getValue());
        return out;
    }

    protected void onRequest(ReplyContext reply, TagMap tags, int type, Envelope context) {
        synchronized (this) {
            // Only a reply to the pending join's envelope counts, and any such reply is taken as a
            // refusal carrying its code.
            if (context != request) return;
            failure = new IOException("the server refused to join " + info.getRoom().getName() + ": " + reply.getCode());
            notifyAll();
        }
    }

    protected void onPacket(DataMessage message, Envelope context) throws IOException {
        int type = message.getType();
        if (type < JOINED || type > CLOSED) return;
        ByteReader in = message.getReader();
        // Every accepted packet starts with a key: the room name for JOINED, the target for all
        // the others.
        String key = in.readShortLengthStringTerminated(false);
        if (type == JOINED) {
            synchronized (this) {
                if (joining && key.equals(info.getRoom().getName())) {
                    info.setTarget(new Target(in.readShortLengthStringTerminated(false)));
                    connected = true;
                    notifyAll();
                }
            }
            return;
        }
        // isConnected is tested first, so getTarget, which is null before any join, is not
        // dereferenced.
        if (!isConnected() || !key.equals(info.getTarget().getValue())) return;
        switch (type) {
            // One packet can list several users; each TrackInfo consumes its own part until
            // nothing remains.
            case ARRIVED:
                while (in.available() > 0) events.participantJoined(this, new TrackInfo(in));
                break;
            case DEPARTED:
                while (in.available() > 0) events.participantLeft(this, new TrackInfo(in));
                break;
            case RECEIVED:
                messenger.received(new TrackInfo(in), new Entry(in));
                break;
            case CLOSED:
                synchronized (this) {
                    // Cleared before the listeners run, so send then throws and close does
                    // nothing.
                    connected = false;
                }
                // The code is optional: with fewer than 2 bytes left it is 0 and the room counts
                // as left, while a code of 5 reaches failed as "the server closed <key>: 5".
                int code = in.available() >= 2 ? in.readShort() : 0;
                if (code == 0) {
                    events.closed(this);
                } else {
                    events.failed(this, new IOException("the server closed " + key + ": " + code));
                }
                break;
        }
    }
}
