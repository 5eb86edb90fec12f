/*
 * update adds step to position and, unless stopped, sets the transfer request's progress to 100
 * times position over size in long arithmetic: position 100 of size 400 gives 25, and size 0 gives
 * 0. reset restores position 0 and resumes updates.
 */
package com.bravirel.archive;

/**
 * Counts what a transfer has received.
 */
class ReceiveHandler {
    private final Transfer transfer;
    private int position;
    private boolean stopped;

    ReceiveHandler(Transfer transfer) {
        this.transfer = transfer;
    }

    synchronized void reset() {
        position = 0;
        stopped = false;
    }

    synchronized int getPosition() {
        return position;
    }

    synchronized void stop() {
        stopped = true;
    }

    synchronized void update(int size, int step) {
        if (stopped) return;
        position += step;
        Transfer.getRequestOf(transfer).setProgress(size > 0 ? (int) (100L * position / size) : 0);
    }
}
