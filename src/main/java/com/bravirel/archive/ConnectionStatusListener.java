/*
 * Receives connected, disconnected and message callbacks, each passed one wrapped item.
 */
package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;

public interface ConnectionStatusListener
{
    void onConnected(ObjectWrapper item);

    void onDisconnected(ObjectWrapper item);

    void onMessage(ObjectWrapper item);

}
