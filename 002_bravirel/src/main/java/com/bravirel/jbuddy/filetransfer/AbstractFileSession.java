package com.bravirel.jbuddy.filetransfer;

import com.bravirel.jbuddy.IClient;
import com.bravirel.markup.Channel;

import java.io.File;
import java.io.IOException;

/**
 * The base of the file sessions of the clients: the file offered, the client
 * it belongs to, the directory files are saved to, and the listeners told of
 * its events through {@link #listener}.
 */
public abstract class AbstractFileSession {

    private final IClient client;
    private final String fileName;
    private final Channel listeners = new Channel(IFileSessionListener.class);
    /** tells every listener added of an event */
    protected final IFileSessionListener listener = (IFileSessionListener) listeners.getDispatcher();
    private File saveToDirectory = new File(System.getProperty("user.dir"));

    protected AbstractFileSession(IClient client, String fileName, long fileSize, int fileCount, boolean outgoing) {
        this.client = client;
        this.fileName = fileName;
    }

    public void addFileSessionListener(IFileSessionListener l) {
        listeners.add(l);
    }

    public IClient getClient() {
        return client;
    }

    public String getFileName() {
        return fileName;
    }

    public File getSaveToDirectory() {
        return saveToDirectory;
    }

    public void setSaveToDirectory(File directory) throws IOException {
        if (!directory.isDirectory()) {
            throw new IOException(directory + " is no directory");
        }
        saveToDirectory = directory;
    }

    /** Ends the session; a subclass closes its transfer first. */
    public void disconnect() {
    }
}
