/*
 * Routes an Endpoint's channels to its listener. dispatch keeps the channels whose type appears in
 * the requested list and hands them to the owner's listener in one call, and flush asks the owner
 * to refresh.
 */
package com.bravirel.archive;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Passes the owner's channels whose type is requested on to the owner's listener.
 */
class QueueDispatcher extends Handler2 {


    private final Endpoint owner;

    // ----------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------

    /**
     * Initialize with a specific handler reference.
     *
     * @param owner Handler.
     */
    QueueDispatcher(Endpoint owner) {
        this.owner = owner;
    }

    // ----------------------------------------------------------------------------
    // Operations
    // ----------------------------------------------------------------------------

    void dispatch(int[] types) {
        Channel[] channels = Endpoint.getChannels(owner);
        LinkedList matching = new LinkedList();
        for (int i = 0; i < channels.length; i++) {
            Channel channel = channels[i];
            int type = channel.getType();
            // The break adds a channel once even if its type repeats in types. The owner's channel
            // order is kept, and an empty types array hands the listener an empty array.
            for (int j = 0; j < types.length; j++) {
                if (types[j] == type) {
                    matching.add(channel);
                    break;
                }
            }
        }
        channels = (Channel[]) matching.toArray(new Channel[0]);
        owner.listener.handleChannels(channels);
    }

    void flush(Channel[] channels) throws IOException {
        try {
            // An IOException from refresh reaches the caller unchanged.
            owner.refresh();
        } catch (IOException e1) {
            throw e1;
        }
    }

}
