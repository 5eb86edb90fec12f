package com.bravirel.jbuddy.msn;

import com.bravirel.net2.AttributedPropertyMap;

/**
 * An empty implementation of {@link TransferEventListener}.
 */
public class TransferEventAdapter implements TransferEventListener {
	/**
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onAccepted(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onAccepted(AttributedPropertyMap transferEvent) {}

	/**
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onRefused(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onRefused(AttributedPropertyMap transferEvent) {}

	/**
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onConnected(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onConnected(AttributedPropertyMap transferEvent) {}

	/**
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onConnectFailed(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onConnectFailed(AttributedPropertyMap transferEvent) {}

}
