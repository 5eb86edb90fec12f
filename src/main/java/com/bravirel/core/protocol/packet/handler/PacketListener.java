package com.bravirel.core.protocol.packet.handler;

/**
 * Told of each packet as it arrives, and of the end of the exchange.
 */
public abstract class PacketListener {

    public void packetReceived(Packet packet) {
        handlePacket(packet);
    }

    public void exchangeFinished() {
        finish();
    }

    protected abstract void handlePacket(Packet packet);

    protected abstract void finish();
}
