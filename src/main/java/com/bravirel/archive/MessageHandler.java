package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;

/**
 * Handles the download of an accepted transfer: takes the offered file and
 * reports the data received to the transfer.
 */
public class MessageHandler implements SessionStateListener {
    private final Transfer transfer;

    MessageHandler(Transfer transfer) {
        this.transfer = transfer;
    }

    void received(int length) {
        transfer.update(transfer.getTotal(), length);
    }

    public void transferOffered(ObjectWrapper event) {
        Transfer.getFileOf(transfer).setActive(true);
    }

    public void transferStarted(ObjectWrapper event) {
    }

    public void transferFinished(ObjectWrapper event) {
    }

    public void onSync(ObjectWrapper event) {
    }

    public void onPing(ObjectWrapper event) {
    }

    public void onClose(ObjectWrapper event) {
    }
}
