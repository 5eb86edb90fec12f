/*
 * Carries one frame, and the channel it came with if any, so that Session.submit can queue it on
 * the executor. run calls handleFrame and prints any exception instead of throwing it.
 */
package com.bravirel.session;

import com.bravirel.comm.protocol.session.model.Frame;

/**
 * Handles one inbound frame on the session's thread.
 */
class SessionTask implements Runnable {

    private final Session session;
    private final Channel channel;
    private final Frame frame;

    SessionTask(Session session, Channel channel, Frame frame) {
        this.session = session;
        this.channel = channel;
        this.frame = frame;
    }

    public void run() {
        try {
            session.handleFrame(channel, frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
