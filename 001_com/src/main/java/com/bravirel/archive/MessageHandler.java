package com.bravirel.archive;

/**
 * Reports the data a download receives to its transfer.
 */
public class MessageHandler {
    private final Transfer transfer;

    MessageHandler(Transfer transfer) {
        this.transfer = transfer;
    }

    void received(int length) {
        transfer.update(transfer.getTotal(), length);
    }
}
