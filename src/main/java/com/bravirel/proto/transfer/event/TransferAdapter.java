package com.bravirel.proto.transfer.event;

import com.bravirel.net2.AttributedPropertyMap;

/**
 * Told of the data phase of a file transfer: started, ended, or lost. Each
 * method does nothing; a subclass overrides what it needs.
 */
public class TransferAdapter {

    public void transferStarted(AttributedPropertyMap event) {
    }

    public void transferEnded(AttributedPropertyMap event) {
    }

    public void connectionLost(AttributedPropertyMap event) {
    }
}
