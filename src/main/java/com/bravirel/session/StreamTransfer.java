/*
 * Base for sending data as frames. Bytes, messages and empty signals all end in the abstract
 * transfer method. copyStream gives subclasses chunked sending: it splits a stream into pieces of
 * bufferSize bytes and hands each one to sendChunk, retrying any chunk that is refused. sendHeader
 * answers a received frame with an acknowledgement that copies its identifiers and lengths.
 */
package com.bravirel.session;

import com.bravirel.comm.protocol.message.Message;
import com.bravirel.comm.protocol.session.model.Frame;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamTransfer {

    static int guard;
    /**
     * The chunk size used by copyStream, which allocates one buffer of this size per call.
     */
    private int bufferSize = 1352;

    /**
     * Sends an empty frame with flag bit 4 set. sendHeader answers such frames with flags 6.
     */
    public void send() throws IOException {
        Frame frame = new Frame();

        frame.setFlags(4);
        transferEmpty(frame);
    }

    protected synchronized void setBufferSize(int size) {
        bufferSize = size;
    }

    public abstract void prepare(Frame frame) throws IOException;

    protected void transferEmpty(Frame frame) throws IOException {
        transferBytes(frame, new byte[0]);
    }

    protected abstract void transfer(Frame frame, InputStream inputStream, long length) throws IOException;

    protected void transferBytes(Frame frame, byte[] bytes) throws IOException {
        transfer(frame, new ByteArrayInputStream(bytes), bytes.length);
    }

    protected void transferMessage(Message message) throws IOException {
        Frame frame = new Frame();
        byte[] bytes = message.getBytes();

        transferBytes(frame, bytes);
    }

    /**
     * Flags 6 keep bit 4 of the incoming frame alongside bit 2. An incoming 4 or 5 gives 6, and an
     * incoming 0 or 1 gives 2. The expected length is set equal to the total length.
     */
    protected void sendHeader(Frame frame) throws IOException {
        Frame ack = new Frame();

        if ((frame.getFlags() & 0x4) != 0) {
            ack.setFlags(6);
        }
        else {
            ack.setFlags(2);
        }

        ack.setSequence(frame.getSequence());
        ack.setReference(frame.getReference());
        ack.setChannelId(frame.getChannelId());
        ack.setTotalLength(frame.getTotalLength());
        ack.setExpectedLength(frame.getTotalLength());
        ack.setType(frame.getType());
        transferEmpty(ack);
    }

    /**
     * Example: a length of 3000 with the default 1352 buffer, where reads return 1352, 1352 and
     * 296 bytes, sends chunks at offsets 0, 1352 and 2704.
     */
    protected void copyStream(Frame frame, InputStream inputStream, long length) throws IOException {
        byte[] buffer;
        int retries = 0;
        int count = -1;
        long sent = 0L;

        if (length > 0L) {
            buffer = new byte[bufferSize];
            sent = 0L;
            retries = 0;

            frame.setTotalLength(length);

            while (sent < length) {
                // a chunk that was not accepted is sent again without reading further
                if (retries == 0) {
                    count = inputStream.read(buffer);
                }

                // A stream that ends before length bytes have been sent raises EOFException.
                if (count == -1) {
                    throw new EOFException(StreamTransfer.strings[0]);
                }

                frame.setOffset(sent);
                frame.setChunkLength(count);
                // The whole buffer is attached to the frame; chunkLength says how many of its
                // leading bytes are valid.
                frame.setData(buffer);

                if (sendChunk(frame)) {
                    retries = 0;
                }
                else {
                    try {
                        Thread.sleep(100L);
                    }
                    catch (Exception ex) {}

                    // A refused chunk is retried after 100 ms. The third refusal in a row, when
                    // retries reaches 3, ends the transfer with an IOException.
                    if (++retries > 2) {
                        throw new IOException(StreamTransfer.strings[1]);
                    }

                    continue;
                }

                try {
                    Thread.sleep(1L);
                }
                catch (Exception ex2) {}

                // Advanced only after a chunk is accepted, so a retried chunk keeps its offset and
                // its already-read bytes.
                sent += count;
            }

            return;
        }

        // A length of zero or less sends one empty chunk, and the result of sendChunk is not
        // checked.
        try {
            frame.setOffset(0L);
            frame.setChunkLength(0);
            frame.setData(new byte[0]);

            sendChunk(frame);
        }
        catch (Exception ex3) {
            throw ex3;
        }
    }

    protected abstract boolean sendChunk(Frame frame) throws IOException;

    private static final String[] strings;

    // decodes the string table
    static {
        char[] charArray;

        charArray = "".toCharArray();

        // Uses the same XOR scheme as the Client string table, with its own five keys. Entry 0 is
        // the end-of-stream message and entry 1 is the message for too many retries.
        for (int n = 0; n < charArray.length; n++) {
            charArray[n] ^= (char) ((n % 5) != 0 ? ((n % 5) != 1 ? ((n % 5) != 2 ? ((n % 5) != 3 ? 118 : 70) : 29) : 101) : 122);
        }

        (strings = new String[2])[0] = new String(charArray).intern();
        charArray = "".toCharArray();

        for (int n = 0; n < charArray.length; n++) {
            charArray[n] ^= (char) ((n % 5) != 0 ? ((n % 5) != 1 ? ((n % 5) != 2 ? ((n % 5) != 3 ? 118 : 70) : 29) : 101) : 122);
        }

        StreamTransfer.strings[1] = new String(charArray).intern();
    }
}
