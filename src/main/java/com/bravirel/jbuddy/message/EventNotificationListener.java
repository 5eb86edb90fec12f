/*
 * Passes only the composing and cancelled message-event notifications to a MessageEventNotifier,
 * and ignores delivered, displayed and offline notifications.
 */
package com.bravirel.jbuddy.message;

import org.jivesoftware.smackx.MessageEventNotificationListener;

/**
 * Hands the composing and cancelled notifications that arrive to a notifier.
 */
class EventNotificationListener implements MessageEventNotificationListener {
	private final MessageEventNotifier notifier;

	EventNotificationListener(MessageEventNotifier notifier) {
		this.notifier = notifier;
	}

	public void deliveredNotification(String from, String packetID) {
	}

	public void displayedNotification(String from, String packetID) {
	}

	public void composingNotification(String from, String packetID) {
		// The packet id is dropped, so only the sender reaches the notifier.
		MessageEventNotifier.composingReceived(notifier, from);
	}

	public void offlineNotification(String from, String packetID) {
	}

	public void cancelledNotification(String from, String packetID) {
		MessageEventNotifier.cancelledReceived(notifier, from);
	}
}
