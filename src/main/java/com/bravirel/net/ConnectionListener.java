/*
 * Callback contract for connection lifecycle and traffic events: each of the nine callbacks takes
 * an AttributedPropertyMap as its only argument and returns nothing.
 */
package com.bravirel.net;

import com.bravirel.net2.AttributedPropertyMap;

public interface ConnectionListener {
	void onConnect(AttributedPropertyMap map);
	void onDisconnect(AttributedPropertyMap map);
	void onError(AttributedPropertyMap map);
	void onData(AttributedPropertyMap map);
	void onTimeout(AttributedPropertyMap map);
	void onReady(AttributedPropertyMap map);
	void onClose(AttributedPropertyMap map);
	void onPause(AttributedPropertyMap map);
	void onResume(AttributedPropertyMap map);
}
