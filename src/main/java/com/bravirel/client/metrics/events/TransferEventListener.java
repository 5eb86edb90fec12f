package com.bravirel.client.metrics.events;

import com.bravirel.metrics.TransferEvent;
import com.bravirel.metrics.TransferPeer;

/** Hears the files of a transfer begin and end, and its connection get lost. */
public interface TransferEventListener
{
    void onEvent(TransferEvent event, TransferPeer peer);
}
