package com.bravirel.core.net;

import com.bravirel.net2.AttributedPropertyMap;

/** Hears how the negotiation of a transfer goes; an event's map carries its session and, on a failure, the exception. */
public class SessionAdapter {

	public void onAccepted(AttributedPropertyMap data) {
	}

	public void onDeclined(AttributedPropertyMap data) {
	}

	public void onCanceled(AttributedPropertyMap data) {
	}

	public void onConnected(AttributedPropertyMap data) {
	}

	public void onConnectFailed(AttributedPropertyMap data) {
	}

	public void onDisconnected(AttributedPropertyMap data) {
	}
}
