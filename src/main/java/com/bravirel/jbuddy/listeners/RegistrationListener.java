package com.bravirel.jbuddy.listeners;

import com.bravirel.client.metrics.events.TransferEventListener;
import com.bravirel.metrics.TransferEvent;
import com.bravirel.metrics.TransferPeer;

/**
 * RegistrationListener forwards the events of a transfer to its owner.
 */
class RegistrationListener
    implements TransferEventListener {
    
    private final FileTransferSession owner;

    RegistrationListener(FileTransferSession owner) {
        super();
        this.owner = owner;
    }
    
    /**
     * @param event a file began or ended, or the connection was lost with the exception.
     * @param peer the other end of the transfer.
     */
    public void onEvent(TransferEvent event, TransferPeer peer) {
        if (event.getKind() == TransferEvent.STARTED) {
            FileTransferSession.fireBeginTransfer(owner);
        } else if (event.getKind() == TransferEvent.ENDED) {
            FileTransferSession.fireEndTransfer(owner);
        } else {
            FileTransferSession.fireLostConnection(owner, event.getException());
        }
    }
}
