/*
 * Callback contract with three state events, each receiving an AttributedPropertyMap.
 */
package com.bravirel.net;

import com.bravirel.net2.AttributedPropertyMap;

public interface StateListener {
    void onOpened(AttributedPropertyMap map);
    void onClosed(AttributedPropertyMap map);
    void onChanged(AttributedPropertyMap map);
}
