package com.bravirel.c.c.b.events;

/**
 * Told of the events of a text client on a peer-to-peer channel.
 */
public interface Listener {

    void onConnected(ClientEvent event);

    void onMessage(ClientEvent event);
}
