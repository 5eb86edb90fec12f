/*
 * Implements every property-map callback as an empty method, so it reacts to no add, change,
 * remove or close event.
 */
package com.bravirel.net;

import com.bravirel.net2.AttributedPropertyMap;

public class NoOpListener2 implements PropertyMapListener {

	public void onAdded(AttributedPropertyMap map) {
	}

	public void onChanged(AttributedPropertyMap map) {
	}

	public void onRemoved(AttributedPropertyMap map) {
	}

	public void onClosed(AttributedPropertyMap map) {
	}

}
