package com.aol.acc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ACC SDK's file-transfer session, written for this project because the SDK can't
 * be had. Both users' sides are in this JVM: when the receiver accepts, both come on line and the
 * files are copied into the receiver's download directory (or, resumed, appended to the parts
 * there), one block per event on the receiver's thread, with start, progress and completion events
 * on both sides; then both go off line.
 */
public class AccFileXferSession extends AccSecondarySession {
    private static final int BLOCK = 16384;

    /** the sender's file or directory, and the files under it */
    private final File root;
    private final List files = new ArrayList();
    private long totalBytes;
    /** the other side; the sender's is set when the proposal is made */
    AccFileXferSession peer;
    private File downloadDir;

    AccFileXferSession(AccSession owner, String remoteUserName, File root, AccFileXferSession sender) {
        super(owner, remoteUserName);
        this.root = root;
        this.peer = sender;
        collect(root);
    }

    private void collect(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            files.add(file);
            totalBytes += file.length();
        }
        for (int i = 0; children != null && i < children.length; i++) {
            collect(children[i]);
        }
    }

    /** @return the name of the file or directory */
    public String getName() throws AccException {
        return root.getName();
    }

    public long getTotalBytes() throws AccException {
        return totalBytes;
    }

    public int getTotalNumFiles() throws AccException {
        return files.size();
    }

    /** Sets where the receiver's side writes the files. */
    public void setDownloadDirPath(String path) throws AccException {
        owner.check();
        downloadDir = new File(path);
    }

    public void accept() throws AccException {
        start(false);
    }

    /**
     * Accepts the proposal, going on with each file that the download directory holds the first
     * part of: its bytes there are kept and the rest is appended.
     */
    public void resume() throws AccException {
        start(true);
    }

    private void start(boolean resume) throws AccException {
        synchronized (AccSession.users) {
            check(AccSecondarySessionState.ReceivedProposal);
            if (peer.state == AccSecondarySessionState.Offline) {
                change(AccSecondarySessionState.Offline, AccResult.ACC_E_USER_CANCELLED);
                return;
            }
            peer.change(AccSecondarySessionState.Online, AccResult.ACC_S_OK);
            change(AccSecondarySessionState.Online, AccResult.ACC_S_OK);
            owner.post(AccSession.RUN, this, new Copier(resume), null);
        }
    }

    public void reject() throws AccException {
        synchronized (AccSession.users) {
            check(AccSecondarySessionState.ReceivedProposal);
            enter(AccSecondarySessionState.Offline);
            stop(peer, AccResult.ACC_E_USER_REJECTED);
        }
    }

    /** Stops the transfer on both sides. */
    public void cancel() throws AccException {
        synchronized (AccSession.users) {
            owner.check();
            stop(this, AccResult.ACC_E_USER_CANCELLED);
            stop(peer, AccResult.ACC_E_USER_CANCELLED);
        }
    }

    public void end() throws AccException {
        synchronized (AccSession.users) {
            owner.check();
            enter(AccSecondarySessionState.Offline);
            stop(peer, AccResult.ACC_E_USER_CANCELLED);
        }
    }

    private static void stop(AccFileXferSession side, AccResult result) {
        if (side != null && side.state != AccSecondarySessionState.Offline) {
            side.change(AccSecondarySessionState.Offline, result);
        }
    }

    /** Copies one block a run on the receiver's thread, and queues itself again until done. */
    private class Copier implements Runnable {
        private final boolean resume;
        private int next;
        private InputStream in;
        private OutputStream out;
        private AccFileXfer sent, received;

        Copier(boolean resume) {
            this.resume = resume;
        }

        public void run() {
            try {
                synchronized (AccSession.users) {
                    if (state != AccSecondarySessionState.Online) {
                        close();
                        return;
                    }
                }
                if (in == null && !open()) {
                    return;
                }
                byte[] block = new byte[BLOCK];
                int n = in.read(block);
                if (n > 0) {
                    out.write(block, 0, n);
                    sent.bytesXferred = received.bytesXferred += n;
                    post(AccSession.PROGRESS, null);
                } else {
                    close();
                    post(AccSession.COMPLETE, AccResult.ACC_S_OK);
                }
                owner.post(AccSession.RUN, AccFileXferSession.this, this, null);
            } catch (IOException e) {
                close();
                synchronized (AccSession.users) {
                    stop(AccFileXferSession.this, AccResult.ACC_E_FAIL);
                    stop(peer, AccResult.ACC_E_FAIL);
                }
            }
        }

        /** Opens the next file, or ends the transfer when all are done. */
        private boolean open() throws IOException {
            if (next == files.size()) {
                synchronized (AccSession.users) {
                    stop(peer, AccResult.ACC_S_OK);
                    stop(AccFileXferSession.this, AccResult.ACC_S_OK);
                }
                return false;
            }
            if (downloadDir == null) {
                throw new IOException("no download directory");
            }
            File source = (File) files.get(next++);
            File target = new File(downloadDir, root.getName());
            if (!source.equals(root)) {
                target = new File(target, root.toURI().relativize(source.toURI()).getPath());
            }
            target.getParentFile().mkdirs();
            long kept = resume && target.length() <= source.length() ? target.length() : 0;
            in = new FileInputStream(source);
            in.skip(kept);
            out = new FileOutputStream(target, kept > 0);
            sent = new AccFileXfer(source.getPath(), source.length());
            received = new AccFileXfer(target.getPath(), source.length());
            sent.bytesXferred = received.bytesXferred = kept;
            post(AccSession.START, null);
            return true;
        }

        private void post(int kind, AccResult result) {
            peer.owner.post(kind, peer, sent, result);
            owner.post(kind, AccFileXferSession.this, received, result);
        }

        private void close() {
            try {
                if (in != null) {
                    in.close();
                    out.close();
                }
            } catch (IOException e) {
                // the file is given up
            }
            in = null;
        }
    }
}
