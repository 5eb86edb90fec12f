package com.bravirel.jbuddy.filetransfer;

/**
 * Told of the events of a file session: the answer to its invitation, the
 * direct connection, and the transfer of the file.
 */
public interface IFileSessionListener {

    void accepted(FileSessionEvent event);

    void declined(FileSessionEvent event);

    void canceled(FileSessionEvent event);

    void connected(FileSessionEvent event);

    void couldNotConnect(FileSessionEvent event);

    void beginTransfer(FileSessionEvent event);

    void endTransfer(FileSessionEvent event);

    void lostConnection(FileSessionEvent event);
}
