package com.bravirel.archive.client;

import com.bravirel.archive.TrackInfo;
import java.io.IOException;

/**
 * Told who comes into a chat room and who leaves it, and when the server
 * closes the room.
 */
public interface ConnectionListener {
    void participantJoined(Connection room, TrackInfo user);

    void participantLeft(Connection room, TrackInfo user);

    /** The server closed the room with an error. */
    void failed(Connection room, IOException error);

    void closed(Connection room);
}
