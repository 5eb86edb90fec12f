/*
 * Forwards each transfer event to the owning Subscription by passing it the peer that raised the
 * event; the event itself is not used.
 */
package com.bravirel.jbuddy.listeners;

import com.bravirel.metrics.TransferEvent;
import com.bravirel.metrics.TransferPeer;
import com.bravirel.client.metrics.events.TransferEventListener;

class SessionEventListener
    implements TransferEventListener
{

	private final Subscription owner;

	private SessionEventListener(Subscription owner)
	{
		this.owner = owner;
	}

	public void onEvent(TransferEvent event, TransferPeer peer)
	{
		Subscription.updatePeer(owner, peer);
	}

	/**
	 * The marker argument is ignored; this overload is the package-visible way to construct the
	 * listener.
	 */
	SessionEventListener(Subscription owner, TransferStub transferstub)
	{
		this(owner);
	}
}
