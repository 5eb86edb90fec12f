package com.bravirel.archive;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Passes the owner's channels whose type is requested on to the owner's listener.
 */
class QueueDispatcher extends Handler2 {


    private final Endpoint owner;

    // ----------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------

    /**
     * Initialize with a specific handler reference.
     *
     * @param owner Handler.
     */
    QueueDispatcher(Endpoint owner) {
        this.owner = owner;
    }

    // ----------------------------------------------------------------------------
    // Operations
    // ----------------------------------------------------------------------------

    void dispatch(int[] n) {
        Channel[] zs = Endpoint.getChannels(owner);
        LinkedList zl = new LinkedList();
        for (int i = 0; i < zs.length; i++) {
            Channel h = zs[i];
            int tt = h.getType();
            for (int j = 0; j < n.length; j++) {
                if (n[j] == tt) {
                    zl.add(h);
                    break;
                }
            }
        }
        zs = (Channel[]) zl.toArray(new Channel[0]);
        owner.listener.handleChannels(zs);
    }

    void flush(Channel[] zs) throws IOException {
        try {
            owner.refresh();
        } catch (IOException e1) {
            throw e1;
        }
    }

}
