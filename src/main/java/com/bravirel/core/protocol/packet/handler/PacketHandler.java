/*
 * Passes each packet of a collection, in iteration order, to handlePacket, then calls finish once.
 */
package com.bravirel.core.protocol.packet.handler;

import java.util.Collection;
import java.util.Iterator;

/**
 * Handles the packets of one exchange, in order.
 */
public abstract class PacketHandler {

    public void handle(Collection packets) {
        for (Iterator i = packets.iterator(); i.hasNext();) {
            handlePacket((Packet) i.next());
        }
        // Called even when the collection is empty.
        finish();
    }

    protected abstract void handlePacket(Packet packet);

    protected abstract void finish();
}
