/*
 * Gives the ConnectionListener callbacks shown here empty bodies. An instance ignores these
 * events, and a subclass can override just the ones it needs.
 */
package com.bravirel.archive;

import com.bravirel.archive.request.ConnectionListener;
import com.bravirel.markup.ObjectWrapper;

public class NullListener implements ConnectionListener {
    public void onStart(ObjectWrapper info) {}
    public void onStop(ObjectWrapper info) {}
    public void onData(ObjectWrapper info) {}
    public void onClose(ObjectWrapper info) {}
    public void onError(ObjectWrapper info) {}
    public void onTimeout(ObjectWrapper info) {}
    public void onReset(ObjectWrapper info) {}
}
