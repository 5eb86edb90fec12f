/*
 * Implements each ConnectionListener callback with an empty body, so a subclass overrides only the
 * events it needs and the rest are silently ignored.
 */
package com.bravirel.archive;

import com.bravirel.archive.event.ConnectionListener;
import com.bravirel.markup.ObjectWrapper;

/**
 * Empty implementation of ConnectionListener.
 */
public class ConnectionListenerAdapter implements ConnectionListener
{

    /**
     * Holds no state, so any instance behaves like any other.
     */
    public ConnectionListenerAdapter() {}

    public void onStart(ObjectWrapper account) {
    }

    public void onStop(ObjectWrapper account) {
    }

    public void onMessage(ObjectWrapper message) {
    }

    public void onDisconnect(ObjectWrapper account) {
    }

    public void onRequest(ObjectWrapper message) {
    }

    public void onConnect(ObjectWrapper message) {
    }

    public void onResponse(ObjectWrapper message) {
    }

    public void onTimeout(ObjectWrapper message) {
    }

    public void onReset(ObjectWrapper message) {
    }
    
}
