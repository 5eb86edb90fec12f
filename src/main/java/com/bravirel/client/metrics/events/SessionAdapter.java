package com.bravirel.client.metrics.events;

import com.bravirel.metrics.TransferPeer;

/** Hears how the negotiation of a transfer goes: the peer's replies, and a connection that failed. */
public class SessionAdapter
{
    public void onError(TransferPeer peer, Exception error)
    {
    }

    /**
     * @param id what the reply is to: the file offered
     * @param reason the reply, one of the {@link com.bravirel.metrics.TransferSession} replies
     */
    public void onReply(TransferPeer peer, String id, String reason)
    {
    }
}
