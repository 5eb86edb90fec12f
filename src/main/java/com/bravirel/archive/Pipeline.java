/*
 * Passes each codec given to setCodec on to the registered listeners while open; close sets the
 * flag, so later setCodec calls notify nobody, and hands a null codec to the owner through
 * SessionHandler2.setCodec. The public methods share the instance monitor.
 */
package com.bravirel.archive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The data path of a {@link SessionHandler2}: tells its listeners which codec
 * it uses, until closed.
 */
public class Pipeline {
    private final SessionHandler2 owner;
    private final List listeners = new ArrayList();
    private boolean closed;

    Pipeline(SessionHandler2 owner) {
        this.owner = owner;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void setCodec(Codec codec) {
        if (closed) return;
        for (Iterator it = listeners.iterator(); it.hasNext(); ) ((Listener) it.next()).codecChanged(codec);
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        closed = true;
        setCodecOf(null);
    }

    private void setCodecOf(Codec codec) {
        SessionHandler2.setCodec(owner, codec);
    }
}
