/*
 * Nine callbacks, one for each stage of a connection's life or its traffic, each taking its event
 * as an ObjectWrapper rather than a typed event object.
 */
package com.bravirel.archive.event;

import com.bravirel.markup.ObjectWrapper;

/**
 * The life of a connection and its messages.
 */
public interface ConnectionListener {
    void onStart(ObjectWrapper event);

    void onStop(ObjectWrapper event);

    void onMessage(ObjectWrapper event);

    void onDisconnect(ObjectWrapper event);

    void onRequest(ObjectWrapper event);

    void onConnect(ObjectWrapper event);

    void onResponse(ObjectWrapper event);

    void onTimeout(ObjectWrapper event);

    void onReset(ObjectWrapper event);
}
