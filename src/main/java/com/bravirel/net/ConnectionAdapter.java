/*
 * Provides a ConnectionListener whose every callback does nothing, so a subclass can override only
 * the events it cares about.
 */
package com.bravirel.net;

import com.bravirel.net2.AttributedPropertyMap;

/**
 * Each callback ignores its AttributedPropertyMap argument, and the class holds no fields.
 */
public class ConnectionAdapter implements ConnectionListener {
    @Override
    public void onConnect(AttributedPropertyMap event) {
    }

    @Override
    public void onDisconnect(AttributedPropertyMap event) {
    }

    @Override
    public void onError(AttributedPropertyMap event) {
    }

    @Override
    public void onTimeout(AttributedPropertyMap event) {
    }

    @Override
    public void onReady(AttributedPropertyMap event) {
    }

    @Override
    public void onData(AttributedPropertyMap event) {
    }

    @Override
    public void onClose(AttributedPropertyMap event) {
    }

    @Override
    public void onPause(AttributedPropertyMap event) {
    }

    @Override
    public void onResume(AttributedPropertyMap event) {
    }

}
