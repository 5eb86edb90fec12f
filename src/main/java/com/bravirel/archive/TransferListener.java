package com.bravirel.archive;

/**
 * Cancels a transfer when its peer withdraws the invitation.
 */
public class TransferListener {
    private final Transfer transfer;

    TransferListener(Transfer transfer) {
        this.transfer = transfer;
    }

    public void onCancelled(int id) {
        if (id != Transfer.getIdOf(transfer)) return;
        Transfer.setCancelled(transfer, true);
        Transfer.unregisterSelf(transfer);
        transfer.cancel();
    }
}
