package com.bravirel.jbuddy.filetransfer;

import com.bravirel.jbuddy.IClient;

import java.io.File;
import java.io.IOException;

/**
 * A file offered by or to the user of a client, as a file invitation hands it
 * on: the one who takes it sets where it is saved, listens to its events and
 * accepts or declines it.
 */
public interface IFileSession {

    void addFileSessionListener(IFileSessionListener l);

    IClient getClient();

    String getFileName();

    File getSaveToDirectory();

    void setSaveToDirectory(File directory) throws IOException;

    /** @return the bytes of the current file transferred so far */
    long getCurrentFileProgress();

    void accept() throws IOException;

    void decline(String reason) throws IOException;

    void disconnect();
}
