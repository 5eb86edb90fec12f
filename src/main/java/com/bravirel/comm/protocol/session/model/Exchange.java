package com.bravirel.comm.protocol.session.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A message being reassembled from its frames: the chunks are written to the
 * exchange's stream until the frame's total length has arrived.
 */
public class Exchange {

    private final Frame frame;
    private final OutputStream out;
    private long received;

    public Exchange(Frame frame, OutputStream out) throws IOException {
        this.frame = frame;
        this.out = out;
        add(frame);
    }

    /** @return the first frame of the message */
    public Frame getFrame() {
        return frame;
    }

    public void add(Frame chunk) throws IOException {
        out.write(chunk.getData(), 0, chunk.getChunkLength());
        received += chunk.getChunkLength();
    }

    public boolean isComplete() {
        return received >= frame.getTotalLength();
    }

    /** @return the bytes of a message kept in memory, else none */
    public byte[] getData() {
        if (out instanceof ByteArrayOutputStream) {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
        return new byte[0];
    }
}
