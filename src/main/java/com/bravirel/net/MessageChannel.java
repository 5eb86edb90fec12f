/*
 * Sends and receives typed messages over a channel bound to an endpoint. Record changes, file
 * contents, listings, keepalives and close requests go out, and replies are decoded in onPacket
 * and passed to a MessageHandler. Record changes are split into size-capped packets, each sent
 * with an envelope listing a Settings for every record it carries, and pendingBatches counts the
 * packets not yet answered. A DATA reply pairs one status per record with that list, reports each
 * result, and calls batchesFinished when the count falls back to zero. Every change to
 * pendingBatches happens while holding the channel's lock.
 */
package com.bravirel.net;

import com.bravirel.archive.BaseChannel;
import com.bravirel.archive.BaseRecordProperty;
import com.bravirel.archive.ByteReader;
import com.bravirel.archive.DataMessage;
import com.bravirel.archive.Endpoint;
import com.bravirel.archive.Envelope;
import com.bravirel.archive.PacketWriter;
import com.bravirel.archive.StatusInfo;
import com.bravirel.archive.TagMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MessageChannel extends BaseChannel {
    /**
     * These are message type codes. The first group is sent by this class, while ACK, NAK, DATA,
     * SUBSCRIBE, RENAME and DELETE are the types onPacket decodes.
     */
    static final int KEEPALIVE      = 0x02;
    static final int CLOSE          = 0x04;
    static final int SYNC           = 0x07;
    static final int ADD_ITEMS      = 0x08;
    static final int UPDATE_ITEMS   = 0x09;
    static final int REMOVE_ITEMS   = 0x0A;
    static final int BATCH_BEGIN    = 0x11;
    static final int BATCH_END      = 0x12;
    static final int REQUEST_FILE   = 0x14;
    static final int SEND_FILE      = 0x18;
    static final int SEND_LISTING   = 0x1A;
    static final int ACK            = 0x03;
    static final int NAK            = 0x06;
    static final int DATA           = 0x0E;
    static final int SUBSCRIBE      = 0x19;
    static final int RENAME         = 0x1B;
    static final int DELETE         = 0x1C;

    private MessageHandler handler;
    /**
     * Counts the record packets that sendBatched has sent but that have not yet had a DATA reply;
     * it is raised and lowered only under this channel's lock.
     */
    private int pendingBatches;

    MessageChannel(Endpoint endpoint, MessageHandler handler) {
        super(endpoint, 0x13, 0x03, 0x110, 0x8D6);
        this.handler = handler;
    }

    synchronized boolean hasPendingBatches() {
        return pendingBatches != 0;
    }

    /**
     * Sends nothing when all three arrays are empty; a null array throws NullPointerException at
     * the length checks.
     */
    void sendItems(BaseRecordProperty[] adds, BaseRecordProperty[] updates, BaseRecordProperty[] removes) {
        boolean hasAdds = adds.length != 0;
        boolean hasUpdates = updates.length != 0;
        boolean hasRemoves = removes.length != 0;

        if (!hasAdds && !hasUpdates && !hasRemoves) {
            return;
        }

        // Holding the lock for the whole sequence keeps another caller's records from landing
        // between this BATCH_BEGIN and BATCH_END. Removes go first, then updates, then adds.
        synchronized (this) {
            sendCode(BATCH_BEGIN);
            if (hasRemoves) {
                sendBatched(REMOVE_ITEMS, removes);
            }
            if (hasUpdates) {
                sendBatched(UPDATE_ITEMS, updates);
            }
            if (hasAdds) {
                sendBatched(ADD_ITEMS, adds);
            }
            sendCode(BATCH_END);
        }
    }

    void sendSync() {
        sendCode(SYNC);
    }

    void sendClose() {
        sendCode(CLOSE);
    }

    /**
     * The payload is the path as a length-prefixed string, followed by the entry's serialized
     * form.
     */
    void sendFile(String path, FileEntry entry) {
        PacketWriter w = new PacketWriter();
        w.writeByteLengthStringDefault(path);
        entry.writeTo(w);
        sendBytes(SEND_FILE, w.toByteArray(), null);
    }

    void requestFile(String name) {
        PacketWriter dw = new PacketWriter();
        dw.writeByteLengthStringDefault(name);
        // A default FileEntry follows the name, giving the request the same layout as sendFile.
        FileEntry entry = new FileEntry();
        entry.writeTo(dw);
        sendBytes(REQUEST_FILE, dw.toByteArray(), null);
    }

    void requestListing(String path) {
        PacketWriter dw = new PacketWriter();
        dw.writeByteLengthStringDefault(path);
        // This shares the SEND_LISTING type with sendListing: the byte after the path is 1 here
        // and 0 there, and a default FileEntry takes the place of real data.
        dw.writeByte(1);
        FileEntry entry = new FileEntry();
        entry.writeTo(dw);
        sendBytes(SEND_LISTING, dw.toByteArray(), null);
    }

    void sendListing(String path, FileEntry entry) {
        PacketWriter w = new PacketWriter();
        w.writeByteLengthStringDefault(path);
        w.writeByte(0);
        entry.writeTo(w);
        sendBytes(SEND_LISTING, w.toByteArray(), null);
    }

    void sendKeepalive() {
        sendCode(KEEPALIVE);
    }

    /**
     * Decodes one incoming message by type and hands the result to the handler. For DATA, hint
     * carries the Settings list that sendBatched stored under KEY_C for the packet being answered.
     */
    protected void onPacket(DataMessage message, Envelope hint) throws IOException {
        // The value is read once here, and every later check in this method uses this snapshot.
        int bytesRead = ByteReader.bytesRead;
        ByteReader reader = message.getReader();

        switch (message.getType()) {
            case DATA:
                if (hint != null) {
                    // The reply holds one two-byte status per record, so six remaining bytes mean
                    // three records. Statuses pair by index with the Settings list, in the order
                    // sendBatched added them.
                    int count = reader.available() / 2;
                    List<Settings> items = (List<Settings>) hint.getValue(Envelope.KEY_C);

                    int i = 0;
                    do {
                        if (i >= count) {
                            break;
                        }
                        StatusInfo ctx = new StatusInfo(reader.readShort());

                        Settings st = items.get(i);
                        BaseRecordProperty rec = st.getRecord();
                        if (bytesRead != 0) {
                            return;
                        }

                        // The kind stored with each record chooses which handler callback receives
                        // its status.
                        switch (st.getKind()) {
                            case ADD_ITEMS:
                                handler.itemAdded(rec, ctx);
                                if (bytesRead == 0) {
                                    break;
                                }
                            case UPDATE_ITEMS:
                                handler.itemUpdated(rec, ctx);
                                if (bytesRead == 0) {
                                    break;
                                }
                            case REMOVE_ITEMS:
                                handler.itemRemoved(rec, ctx);
                                break;
                        }

                        i++;
                    } while (bytesRead == 0);
                }

                // This runs even when hint is null, so every DATA reply counts one packet as
                // answered. batchesFinished fires when the last outstanding packet is answered.
                synchronized (this) {
                    --pendingBatches;
                    if (bytesRead == 0 && pendingBatches == 0) {
                        handler.batchesFinished();
                    }
                }
                if (bytesRead == 0) {
                    return;
                }
                break;
            case SUBSCRIBE:
                // A listing message is the path string followed by its FileEntry.
                String path = reader.readString();
                FileEntry entry = new FileEntry(reader);
                handler.listingReceived(path, entry);
                if (bytesRead == 0) {
                    return;
                }
                break;
            case ACK:
                // The whole payload is decoded as a TagMap and passed on as the acknowledgement.
                TagMap tags = new TagMap(reader);
                handler.ackReceived(tags);
                if (bytesRead == 0) {
                    return;
                }
                break;
            case RENAME:
                String filePath = reader.readString();
                int flags = reader.readUnsignedByte();
                // The flag byte decides the form: 0 carries an updated FileEntry for fileReceived,
                // and 1 carries only the path and asks for the file. Any other value reports
                // nothing.
                switch (flags) {
                    case 0:
                        FileEntry revised = new FileEntry(reader);
                        handler.fileReceived(filePath, revised);
                        if (bytesRead != 0) {
                            handler.fileRequested(filePath);
                        }
                        break;
                    case 1:
                        handler.fileRequested(filePath);
                        break;
                }
                if (bytesRead != 0) {
                    break;
                }
                return;
            case NAK: {
                    // After one skipped byte, the payload is a short record count, that many
                    // records, and then an int stamp, which is passed on with the message id.
                    reader.skip(1);
                    int count = reader.readShort();
                    BaseRecordProperty[] records = new BaseRecordProperty[count];
                    int i = 0;
                    do {
                        if (i >= count) {
                            break;
                        }

                        records[i] = new BaseRecordProperty(reader);
                        i++;
                    } while (bytesRead == 0);
                    int stamp = reader.readInt();
                    handler.itemsReceived(records, stamp, message.getId());
                }
                if (bytesRead == 0) {
                    return;
                }
                break;
            case DELETE:
                // Only the path is read before the handler is told the file was deleted.
                String pathx = reader.readString();
                handler.fileDeleted(pathx);
                return;
            // Unknown types are ignored without reading their payload.
            default:
                return;
        }

        String p = reader.readString();
        handler.fileDeleted(p);
    }

    /**
     * Packs records into a packet while it stays within 0x1c00 bytes, then sends it. Each packet
     * goes with an envelope listing one Settings per record, so the DATA reply can be matched, and
     * each packet sent adds one to pendingBatches.
     */
    private synchronized void sendBatched(int messageType, BaseRecordProperty[] items) {
        int bytesRead = ByteReader.bytesRead;
        PacketWriter batch = new PacketWriter();
        PacketWriter item = new PacketWriter();
        List<Settings> itemList = new ArrayList<Settings>();

        for (int i = 0; i < items.length;i++) {
            BaseRecordProperty record = items[i];
            // Each record is serialized into a scratch writer first, so its size is known before
            // deciding which packet it joins.
            record.writeTo(item);

            // For example, with 7000 bytes already batched and a 300-byte record, 7300 exceeds
            // 7168 (0x1c00). The current packet is sent first, and the record starts the next one.
            int projectedSize = batch.size() + item.size();
            if (bytesRead == 0) {
                // flush the current batch before it grows past the size limit
                if (projectedSize > 0x1c00) {
                    Envelope ctx = new Envelope();
                    ctx.put(Envelope.KEY_C, itemList);
                    sendBytes(messageType, batch.toByteArray(), ctx);
                    ++pendingBatches;
                    // A new list is made rather than clearing the old one, which was handed to the
                    // envelope of the packet just sent.
                    itemList = new ArrayList<Settings>();
                    batch.reset();
                }
                itemList.add(new Settings(messageType, record));
            }
            batch.writeBytes(item.toByteArray());
            item.reset();
            if (bytesRead != 0) {
                break;
            }
        }

        // The last, partly filled packet is sent after the loop, so every call sends at least one
        // packet.
        Envelope ctx = new Envelope();
        ctx.put(Envelope.KEY_C, itemList);
        sendBytes(messageType, batch.toByteArray(), ctx);
        ++pendingBatches;
    }
}
