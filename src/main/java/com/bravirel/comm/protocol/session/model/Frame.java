package com.bravirel.comm.protocol.session.model;

import com.bravirel.io.EndianOutputStream;

import java.io.IOException;

/**
 * One chunk of a peer-to-peer message as it travels over the switchboard: the
 * binary header (channel, message id, offset, lengths, flags, acknowledgement
 * fields), the chunk's data and the application type as footer.
 */
public class Frame {

    private int channelId;
    private int messageId;
    private long offset;
    private long totalLength;
    private int chunkLength;
    private int flags;
    private int ackId;
    private int sequence;
    private int reference;
    private long expectedLength;
    private int type;
    private byte[] data = new byte[0];

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public int getChunkLength() {
        return chunkLength;
    }

    public void setChunkLength(int chunkLength) {
        this.chunkLength = chunkLength;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getAckId() {
        return ackId;
    }

    public void setAckId(int ackId) {
        this.ackId = ackId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getReference() {
        return reference;
    }

    public void setReference(int reference) {
        this.reference = reference;
    }

    public void setExpectedLength(long expectedLength) {
        this.expectedLength = expectedLength;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    /** Sets the chunk's buffer; its first {@link #getChunkLength()} bytes are sent. */
    public void setData(byte[] data) {
        this.data = data;
    }

    /** Every frame but an acknowledgement is acknowledged by the receiver. */
    public boolean needsAck() {
        return (flags & 2) == 0;
    }

    /** @return the header little-endian, the chunk, and the type big-endian */
    public byte[] toBytes() throws IOException {
        EndianOutputStream out = new EndianOutputStream(false);
        out.writeInt(channelId);
        out.writeInt(messageId);
        out.writeLong(offset);
        out.writeLong(totalLength);
        out.writeInt(chunkLength);
        out.writeInt(flags);
        out.writeInt(ackId);
        out.writeInt(sequence);
        out.writeInt(reference);
        out.writeLong(expectedLength);
        out.write(data, 0, chunkLength);
        out.setBigEndian(true);
        out.writeInt(type);
        return out.toByteArray2();
    }
}
