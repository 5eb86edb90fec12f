package com.bravirel.archive;

import java.io.IOException;

/**
 * The file-transfer service of an account: answers invitations through the
 * server and tells listeners of the peer's moves.
 */
public interface TransferService {
    /** Accepts invitation id, to be received from its start. */
    void resumeTransfer(int id, TransferPacket packet, byte[] key) throws IOException;

    /** Accepts invitation id, to be received from what a local file holds. */
    void resumeTransferFrom(int id, TransferPacket packet, byte[] key) throws IOException;

    void addListener(TransferListener listener);

    void removeListener(TransferListener listener);
}
