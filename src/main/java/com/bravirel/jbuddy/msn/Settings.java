package com.bravirel.jbuddy.msn;

import com.bravirel.net2.AttributedPropertyMap;
import com.bravirel.protocol.connection.socket.Connection;
import com.bravirel.protocol.transfer.file.FileTransfer;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * A file invitation, at either end. The sender's end offers the file to the
 * peer; the receiver's end accepts it, waiting for the sender on a port of
 * its range, or declines it. The two ends carry their messages through their
 * clients; an accepted invitation ends in the direct connection that the
 * file goes over.
 */
public class Settings {

    static final String TYPE = "Type", COOKIE = "Cookie", FILE = "File", SIZE = "Size";
    static final String HOST = "Host", PORT = "Port", REASON = "Reason";
    static final String INVITE = "file-invite", ACCEPT = "file-accept", CANCEL = "file-cancel";
    private static final Random random = new Random();

    private final MsnClient client;
    private final String peer;
    private final boolean outgoing;
    private final AttributedPropertyMap info;
    private final MsnConnector connector = new MsnConnector(this);
    TransferEventListener transferListener = new TransferEventAdapter();
    private int portLow;
    private int portHigh;

    /** The sender's end: an offer of the file to the recipient. */
    Settings(MsnClient client, String recipient, File file) {
        this(client, recipient, true, new AttributedPropertyMap(recipient));
        info.put(COOKIE, String.valueOf(random.nextInt(Integer.MAX_VALUE)));
        info.put(FILE, file.getName());
        info.put(SIZE, String.valueOf(file.length()));
    }

    /** The receiver's end: the sender's invitation as it arrived. */
    Settings(MsnClient client, String sender, AttributedPropertyMap invitation) {
        this(client, sender, false, invitation);
    }

    private Settings(MsnClient client, String peer, boolean outgoing, AttributedPropertyMap info) {
        this.client = client;
        this.peer = peer;
        this.outgoing = outgoing;
        this.info = info;
        info.setBoolean(FileTransfer.SENDING, outgoing);
    }

    /** @return the key of the invitation among its client's */
    String getKey() {
        return peer + " " + info.getString(COOKIE);
    }

    public String getFileName() {
        return info.getString(FILE);
    }

    public long getFileSize() {
        return Long.parseLong(info.getString(SIZE));
    }

    public int getTransferId() {
        return Integer.parseInt(info.getString(COOKIE));
    }

    public String getSender() {
        return outgoing ? client.getName() : peer;
    }

    public void setTransferListener(TransferEventListener listener) {
        transferListener = listener;
    }

    public void setPortRange(int low, int high) {
        portLow = low;
        portHigh = high;
    }

    /** @return the direct connection, once it is being made */
    public Connection getConnection() {
        return connector.getConnection();
    }

    /** @return the fields of the invitation, and whether this end sends */
    public AttributedPropertyMap getConnectionInfo() {
        return info;
    }

    public void invite() throws IOException {
        client.register(this);
        AttributedPropertyMap message = message(INVITE);
        message.put(FILE, getFileName());
        message.put(SIZE, info.getString(SIZE));
        client.send(peer, message);
    }

    /** Waits for the sender on a port of the range, and tells the sender where. */
    public void accept() throws IOException {
        AttributedPropertyMap message = message(ACCEPT);
        message.put(PORT, String.valueOf(connector.listen(portLow, portHigh)));
        message.put(HOST, client.getLocalHost());
        client.send(peer, message);
    }

    /** Refuses the invitation, or withdraws it, with the reason. */
    public void decline(String reason) throws IOException {
        client.unregister(this);
        connector.close();
        AttributedPropertyMap message = message(CANCEL);
        message.put(REASON, reason);
        client.send(peer, message);
    }

    /** Takes the peer's answer to the invitation. */
    void received(AttributedPropertyMap message) {
        String type = message.getString(TYPE);
        if (type.equals(ACCEPT) && outgoing) {
            connector.connect(message.getString(HOST), Integer.parseInt(message.getString(PORT)));
        } else if (type.equals(CANCEL)) {
            client.unregister(this);
            connector.close();
            transferListener.onRefused(message);
        }
    }

    /** The direct connection started: the invitation is settled. */
    void connected() {
        client.unregister(this);
        transferListener.onConnected(event(null));
    }

    AttributedPropertyMap event(Exception e) {
        AttributedPropertyMap event = new AttributedPropertyMap(this);
        if (e != null) {
            event.put(FileTransfer.EXCEPTION, e);
        }
        return event;
    }

    private AttributedPropertyMap message(String type) {
        AttributedPropertyMap message = new AttributedPropertyMap(null);
        message.put(TYPE, type);
        message.put(COOKIE, info.getString(COOKIE));
        return message;
    }
}
