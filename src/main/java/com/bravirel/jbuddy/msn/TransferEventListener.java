package com.bravirel.jbuddy.msn;

import com.bravirel.net2.AttributedPropertyMap;

/**
 * This interface is used to be notified of events concerning
 * socket connectivity with file transfers.
 */
public interface TransferEventListener {
	/**
	 * Fired when a user accepts a transfer event.
	 * 
	 * @param transferEvent the event containing the description/details of the transfer.
	 */
	public void onAccepted(AttributedPropertyMap transferEvent);
	
	/**
	 * Fired when a user cancels a transfer event.
	 * 
	 * @param transferEvent the event containing the description/details of the transfer.
	 */
	public void onRefused(AttributedPropertyMap transferEvent);
	
	/**
	 * Fired when a connected peer has signaled for a connection.
	 * @param transferEvent
	 */
	public void onConnected(AttributedPropertyMap transferEvent);

	/**
	 * Fired when the connection cannot be formed.
	 * @param transferEvent
	 */
	public void onConnectFailed(AttributedPropertyMap transferEvent);
}
