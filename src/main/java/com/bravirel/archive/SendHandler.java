package com.bravirel.archive;

import java.io.IOException;

/**
 * Connects the download of a transfer to the peer once its address comes.
 */
class SendHandler {
    private final Transfer transfer;

    SendHandler(Transfer transfer) {
        this.transfer = transfer;
    }

    boolean connect(int id, String host, int port) throws IOException {
        if (id != Transfer.getIdOf(transfer)) return false;
        Transfer.unregisterSelf(transfer);
        Extensions ext = transfer.resolver.find(id);
        if (ext != null) Transfer.getFileOf(transfer).setLabel(ext.getTarget());
        Transfer.getFileOf(transfer).connect(host, port);
        return true;
    }
}
