/*
 * Keeps the listeners of a ConnectionSession and calls each one's sourceChanged when
 * fireSourceChanged is called. Adding, removing and firing share this object's lock, so no two of
 * them overlap.
 */
package com.bravirel.net;

import com.bravirel.core.net.source.Source;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tells the listeners of a {@link ConnectionSession} that its source changed.
 */
public class SessionEvents {
    private final ConnectionSession session;
    private final List listeners = new ArrayList();

    SessionEvents(ConnectionSession session) {
        this.session = session;
    }

    public synchronized void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    public synchronized void fireSourceChanged(Source source) {
        // Listeners are called in the order they were added, while this object's lock is held.
        for (Iterator it = listeners.iterator(); it.hasNext(); ) ((SessionListener) it.next()).sourceChanged(source);
    }
}
