package com.bravirel.archive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the server that relays file-transfer invitations between two
 * accounts (the server itself can't be had): it hands what one side answers
 * to the other side's store, in process, and passes a withdrawn invitation on
 * to the listeners.
 */
public class RelayService implements TransferService {
    private final TransferStore peer;
    private final List listeners = new ArrayList();

    public RelayService(TransferStore peer) {
        this.peer = peer;
    }

    public void resumeTransfer(int id, TransferPacket packet, byte[] key) throws IOException {
        peer.submit(packet);
    }

    public void resumeTransferFrom(int id, TransferPacket packet, byte[] key) throws IOException {
        peer.submit(packet);
    }

    public synchronized void addListener(TransferListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(TransferListener listener) {
        listeners.remove(listener);
    }

    /** The inviting side withdraws invitation id. */
    public void withdraw(int id) {
        TransferListener[] all;
        synchronized (this) {
            all = (TransferListener[]) listeners.toArray(new TransferListener[0]);
        }
        for (int i = 0; i < all.length; i++) all[i].onCancelled(id);
    }
}
