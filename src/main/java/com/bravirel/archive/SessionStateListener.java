package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;
import java.io.IOException;

/**
 * Events of a peer session: a file offered, started and finished, and the
 * control commands received.
 */
public interface SessionStateListener {
    /** The listener accepts the offered file by calling {@link FileDownloader#setActive(boolean)}. */
    void transferOffered(ObjectWrapper event);

    void transferStarted(ObjectWrapper event);

    void transferFinished(ObjectWrapper event);

    void onSync(ObjectWrapper event) throws IOException;

    void onPing(ObjectWrapper event) throws IOException;

    void onClose(ObjectWrapper event) throws IOException;
}
