package com.bravirel.archive;

import java.io.IOException;

/**
 * Takes the channel packet of a transfer that this side did not start.
 */
public interface TransferStore {
    void submit(TransferPacket packet) throws IOException;
}
