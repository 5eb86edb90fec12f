package com.lotus.sametime.im;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. One side of an instant-message conversation between two users
 * of a community: its first text opens the partner's side, each text reaches
 * the partner's listeners, and closing it ends both sides.
 */

import com.lotus.sametime.core.Session;
import com.lotus.sametime.core.types.STObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Im {

    private final Session session;
    private final STObject partner;
    private final List listeners = new ArrayList();
    private Im peer;
    private boolean closed;

    /** @param peer the partner's side, null until it is reached */
    public Im(Session session, STObject partner, Im peer) {
        this.session = session;
        this.partner = partner;
        this.peer = peer;
    }

    public STObject getPartner() {
        return partner;
    }

    public synchronized void addImListener(ImListener l) {
        listeners.add(l);
    }

    public void sendText(String text) throws IOException {
        Im other;
        synchronized (this) {
            if (closed) {
                throw new IOException("conversation closed");
            }
            if (peer == null) {
                peer = session.reach(this);
            }
            other = peer;
        }
        other.fire(new ImEvent(other, text));
    }

    public void close() {
        Im other;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            other = peer;
        }
        fire(new ImEvent(this, null));
        if (other != null) {
            other.close();
        }
    }

    private void fire(ImEvent event) {
        Object[] l;
        synchronized (this) {
            l = listeners.toArray();
        }
        for (int i = 0; i < l.length; i++) {
            if (event.getText() == null) {
                ((ImListener) l[i]).imClosed(event);
            } else {
                ((ImListener) l[i]).textReceived(event);
            }
        }
    }
}
