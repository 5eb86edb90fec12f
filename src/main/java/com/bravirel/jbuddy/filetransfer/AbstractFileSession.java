package com.bravirel.jbuddy.filetransfer;

import com.bravirel.jbuddy.IClient;
import com.bravirel.markup.Channel;

import java.io.File;
import java.io.IOException;

/**
 * The base of the file sessions of the clients: the file offered, the client
 * it belongs to, the directory files are saved to, and the listeners told of
 * its events through {@link #listener}. For a transfer that does not report
 * how far its current file is, a {@link PollingThread} reads it from the
 * subclass while a file is transferred.
 */
public abstract class AbstractFileSession implements IFileSession {

    /** opaque flag of the poller; never set */
    static int state;

    private final IClient client;
    private final String fileName;
    private final long fileSize;
    private final boolean outgoing;
    private String description = "";
    private final Channel listeners = new Channel(IFileSessionListener.class);
    /** tells every listener added of an event */
    protected final IFileSessionListener listener = (IFileSessionListener) listeners.getDispatcher();
    private File saveToDirectory = new File(System.getProperty("user.dir"));
    private long pollInterval;
    private PollingThread poller;
    private volatile long currentFileProgress;
    /** starts the poller as a file begins and stops it as the transfer ends */
    private final IFileSessionListener pollControl = new IFileSessionListener() {
        public void accepted(FileSessionEvent event) { }
        public void declined(FileSessionEvent event) { }
        public void canceled(FileSessionEvent event) { stopPolling(); }
        public void connected(FileSessionEvent event) { }
        public void couldNotConnect(FileSessionEvent event) { }
        public void beginTransfer(FileSessionEvent event) { startPolling(); }
        public void endTransfer(FileSessionEvent event) { stopPolling(); }
        public void lostConnection(FileSessionEvent event) { stopPolling(); }
    };

    protected AbstractFileSession(IClient client, String fileName, long fileSize, int fileCount, boolean outgoing) {
        this.client = client;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.outgoing = outgoing;
        listeners.add(pollControl);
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

    /** @return the size of the file, or of all the files offered */
    public long getFileSize() {
        return fileSize;
    }

    /** @return whether the user of the client offers the file, rather than is offered it */
    public boolean isOutgoing() {
        return outgoing;
    }

    /** @return whether the user of the client is offered the file */
    public boolean isIncoming() {
        return !outgoing;
    }

    /** @return the text that goes with the file's invitation */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
        stopPolling();
    }

    /** Accepts the file offered; a session that offers one has nothing to accept. */
    public void accept() throws IOException {
    }

    /** Declines the file offered; a session that offers one has nothing to decline. */
    public void decline(String reason) throws IOException {
    }

    /** @return the bytes of the current file transferred, as the poller last read them */
    public long getCurrentFileProgress() {
        return currentFileProgress;
    }

    /**
     * Reads how many bytes of the current file are transferred, from a
     * transfer that does not report it; the poller asks while a file is
     * transferred.
     */
    protected long readCurrentFileProgress() {
        return currentFileProgress;
    }

    /** Has the progress of the current file polled every interval, in milliseconds, while a file is transferred. */
    protected void setPollInterval(long interval) {
        pollInterval = interval;
    }

    private synchronized void startPolling() {
        if (pollInterval > 0 && poller == null) {
            poller = new PollingThread(this);
            poller.start();
        }
    }

    /** Stops the poller and reads the progress a last time. */
    private void stopPolling() {
        PollingThread stopped;
        synchronized (this) {
            stopped = poller;
            poller = null;
        }
        if (stopped != null) {
            stopped.interrupt();
            try {
                stopped.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            poll(this);
        }
    }

    // the events, told to every listener added

    protected void fireAccepted() {
        listener.accepted(new FileSessionEvent(this));
    }

    protected void fireRejected(String message) {
        listener.declined(event(message, null));
    }

    protected void fireCancelled(String message) {
        listener.canceled(event(message, null));
    }

    protected void fireConnected() {
        listener.connected(new FileSessionEvent(this));
    }

    protected void fireConnectFailed(Exception e) {
        listener.couldNotConnect(event("", e));
    }

    /** A file begins. */
    protected void fireFileStarted() {
        listener.beginTransfer(new FileSessionEvent(this));
    }

    /** A file is done. */
    protected void fireFileFinished() {
        listener.endTransfer(new FileSessionEvent(this));
    }

    protected void fireTransferFailed(Exception e) {
        listener.lostConnection(event("", e));
    }

    private FileSessionEvent event(String message, Exception e) {
        FileSessionEvent event = new FileSessionEvent(this);
        event.setMessage(message);
        event.setException(e);
        return event;
    }

    // accessors used by the poller.
    static long getPollInterval(AbstractFileSession session) {
        return session.pollInterval;
    }

    static void poll(AbstractFileSession session) {
        session.currentFileProgress = session.readCurrentFileProgress();
    }
}
