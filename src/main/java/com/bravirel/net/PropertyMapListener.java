package com.bravirel.net;

import com.bravirel.net2.AttributedPropertyMap;

/**
 * Told of the entries added to, changed in and removed from a map, and of its
 * closing.
 */
public interface PropertyMapListener {
    void onAdded(AttributedPropertyMap map);

    void onChanged(AttributedPropertyMap map);

    void onRemoved(AttributedPropertyMap map);

    void onClosed(AttributedPropertyMap map);
}
