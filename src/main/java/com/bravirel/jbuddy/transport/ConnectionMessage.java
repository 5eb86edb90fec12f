/*
 * A signalling message of a direct connection. Each setter stores its value under one of the key
 * constants in the underlying PropertyMap, and setSecure does so through setBoolean.
 */
package com.bravirel.jbuddy.transport;

import com.bravirel.io.Protocol;
import com.bravirel.net2.PropertyMap;

/** A signalling message of a direct connection: its values under the keys named here. */
public class ConnectionMessage extends PropertyMap {
    public static final String TEXT = "text", HANDLER = "handler", ADDRESS = "address", SESSION = "session";
    public static final String PROTOCOL = "protocol", TYPE = "type", SECURE = "secure";

    public void setText(String text) {
        put(TEXT, text);
    }

    public void setHandlerId(String id) {
        put(HANDLER, id);
    }

    public void setAddress(PeerAddress address) {
        // Stores the PeerAddress object itself, not its text.
        put(ADDRESS, address);
    }

    public void setSessionId(String id) {
        put(SESSION, id);
    }

    public void setProtocol(Protocol protocol) {
        // Stores the Protocol object itself, not its text.
        put(PROTOCOL, protocol);
    }

    public void setType(String type) {
        put(TYPE, type);
    }

    public void setSecure(boolean secure) {
        setBoolean(SECURE, secure);
    }
}
