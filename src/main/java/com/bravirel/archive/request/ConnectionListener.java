package com.bravirel.archive.request;

import com.bravirel.markup.ObjectWrapper;

/**
 * The life of a request's connection and its data.
 */
public interface ConnectionListener {
    void onStart(ObjectWrapper event);

    void onStop(ObjectWrapper event);

    void onData(ObjectWrapper event);

    void onClose(ObjectWrapper event);

    void onError(ObjectWrapper event);

    void onTimeout(ObjectWrapper event);

    void onReset(ObjectWrapper event);
}
