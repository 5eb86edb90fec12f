package com.bravirel.archive;

import java.io.IOException;
import java.util.LinkedList;

/**
 * A pool that receives inbound messages.
 */
public abstract class ResponsePool {


    private LinkedList responses;

    /**
     * Reference to parent.
     */
    protected BaseChannel owner;

    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };

    // ----------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------

    /**
     * Initialize with the base.
     *
     * @param handler Parent.
     */
    public ResponsePool(BaseChannel handler) {
        responses = new LinkedList();
        owner = handler;
    }

    // ----------------------------------------------------------------------------
    // Internals
    // ----------------------------------------------------------------------------

    public abstract boolean offer(DataMessage msg);

    // ----------------------------------------------------------------------------
    // Operations
    // ----------------------------------------------------------------------------

    /**
     * Receive next incoming message; blocks for up to 15s.
     */
    public DataMessage receive() throws IOException {
        return receive(15000);
    }

    /**
     * Receive next incoming message.
     *
     * @param timeout Time to block for reception, in milliseconds.
     * @throws IOException if nothing arrives in time or the wait is interrupted.
     */
    public synchronized DataMessage receive(int timeout) throws IOException {
        if (responses.isEmpty()) {
            try {
                wait(timeout);
            } catch (InterruptedException e) {
                throw new IOException(STRINGS[1]);
            }
            if (responses.isEmpty()) {
                throw new IOException(STRINGS[0]);
            }
        }
        return (DataMessage) responses.removeFirst();
    }

    /**
     * Release this pool.
     */
    public void release() {
        owner.removePool(this);
    }

    /**
     * Offer a new received message to this pool.
     *
     * @param m Received message.
     */
    protected synchronized void deliver(DataMessage m) {
        responses.addLast(m);
        notifyAll();
    }

    /**
     * Restores an obfuscated text constant.
     */
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 71;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
