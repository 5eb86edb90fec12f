package com.bravirel.net;

import com.bravirel.net2.AttributedPropertyMap;

/**
 * Implementation of the <code>StateListener</code> interface that does
 * nothing.
 */
public class NoOpListener implements StateListener {

	public void onOpened(AttributedPropertyMap map) {
	}

	public void onClosed(AttributedPropertyMap map) {
	}

	public void onChanged(AttributedPropertyMap map) {
	}
}
