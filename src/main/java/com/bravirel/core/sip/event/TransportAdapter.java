/*
 * Empty callbacks for a transport connecting, failing to connect and disconnecting; a subclass
 * overrides only those it needs.
 */
package com.bravirel.core.sip.event;

import com.bravirel.core.sip.Transport;

/** Hears whether a transport is open. */
public class TransportAdapter {

    public void connected(Transport transport) {
    }

    public void connectionFailed(Transport transport, Exception ex) {
    }

    public void disconnected(Transport transport) {
    }
}
