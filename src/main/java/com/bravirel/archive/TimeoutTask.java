package com.bravirel.archive;

import java.util.TimerTask;

/**
 * Gives up a transfer whose peer has not connected in time.
 */
class TimeoutTask extends TimerTask {
    private final Transfer transfer;

    TimeoutTask(Transfer transfer) {
        this.transfer = transfer;
    }

    public void run() {
        if (Transfer.getFileOf(transfer).isFinished()) return;
        Transfer.pauseSelf(transfer);
        transfer.cancel();
    }
}
