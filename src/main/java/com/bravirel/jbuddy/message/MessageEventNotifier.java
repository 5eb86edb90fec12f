/*
 * Sends typing notifications to a contact and turns received ones into client events. The
 * constructor registers a listener with a MessageEventManager on the client's connection. Each
 * outgoing composing or cancelled notification gets a fresh id from nextId. The static entry
 * points let the listener forward received notifications as event codes 10 and 11.
 */
package com.bravirel.jbuddy.message;

import com.bravirel.jbuddy.groupchat.ChatUtil;

import org.jivesoftware.smackx.MessageEventManager;

public class MessageEventNotifier {

	/**
	 * Built the same way as in EventIQProvider, by XOR with a five-position repeating key.
	 */
	private static final String idPrefix;

	static {
		int i = 0;
		char[] mytext;
		for(int length = (mytext = "".toCharArray()).length; length > i;) {
			mytext[i] ^=  (char) (i % 5 == 0 ? 126 :
								i % 5 == 1 ? 9 :
								i % 5 == 2 ? 51 :
								i % 5 == 3 ? 81 :
									127);
			i++;
		}
		idPrefix = new String(mytext).intern();
	}

	private ChatUtil client;
	private MessageEventManager eventManager;
	private int messageCounter;

	public MessageEventNotifier(ChatUtil client) {
		messageCounter = 0;
		this.client = client;
		eventManager = new MessageEventManager(client.getConnection());
		eventManager.addMessageEventNotificationListener(new EventNotificationListener(this));
	}

	public void sendComposing(String jid) {
		eventManager.sendComposingNotification(jid, nextId());
	}

	public void sendCancelled(String jid) {
		eventManager.sendCancelledNotification(jid, nextId());
	}

	/**
	 * Synchronized so concurrent senders never get the same counter value; the first call returns
	 * idPrefix followed by "1". When ChatUtil.flag is 0 the counter wraps from 0x7fff (32767) back
	 * to 1; otherwise it keeps increasing.
	 */
	private synchronized String nextId() {
		if (ChatUtil.flag == 0 && messageCounter == 0x7fff)
			messageCounter = 1;
		else
			messageCounter++;
		return (new StringBuffer()).append(idPrefix).append(messageCounter).toString();
	}

	private void fireComposing(String from) {
		client.fireEvent(10, from, "");
	}

	private void fireCancelled(String from) {
		client.fireEvent(11, from, "");
	}

	// Entry points for the notification listener.
	static void composingReceived(MessageEventNotifier notifier, String from) {
		notifier.fireComposing(from);
	}

	static void cancelledReceived(MessageEventNotifier notifier, String from) {
		notifier.fireCancelled(from);
	}
}
