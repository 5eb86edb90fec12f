package com.lotus.sametime.core;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. A user's login to a Community: it opens instant-message
 * conversations, resolves names in the directory, sends files and posts to
 * other users logged in, and tells its listeners of theirs.
 */

import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.filetransfer.FileTransfer;
import com.lotus.sametime.filetransfer.FileTransferEvent;
import com.lotus.sametime.filetransfer.FileTransferServiceListener;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImServiceListener;
import com.lotus.sametime.lookup.ResolveEvent;
import com.lotus.sametime.lookup.ResolveListener;
import com.lotus.sametime.post.Post;
import com.lotus.sametime.post.PostEvent;
import com.lotus.sametime.post.PostServiceListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Session {

    private final Community community;
    private final STObject user;
    private final List imListeners = new ArrayList();
    private final List fileListeners = new ArrayList();
    private final List postListeners = new ArrayList();
    private volatile boolean loggedIn = true;

    Session(Community community, STObject user) {
        this.community = community;
        this.user = user;
    }

    public STObject getUser() {
        return user;
    }

    public void logout() {
        loggedIn = false;
        community.logout(this);
    }

    public synchronized void addImServiceListener(ImServiceListener l) {
        imListeners.add(l);
    }

    public synchronized void addFileTransferServiceListener(FileTransferServiceListener l) {
        fileListeners.add(l);
    }

    public synchronized void addPostServiceListener(PostServiceListener l) {
        postListeners.add(l);
    }

    private synchronized Object[] listeners(List list) {
        return list.toArray();
    }

    /** @return a conversation with the partner; it reaches the partner with its first text */
    public Im createIm(STObject partner) {
        return new Im(this, partner, null);
    }

    /**
     * Opens the partner's side of a conversation and tells the partner's listeners.
     * @return that side
     */
    public Im reach(Im im) throws IOException {
        Session other = online(im.getPartner());
        Im peer = new Im(other, user, im);
        Object[] l = other.listeners(other.imListeners);
        for (int i = 0; i < l.length; i++) {
            ((ImServiceListener) l[i]).imReceived(new ImEvent(peer, null));
        }
        return peer;
    }

    private Session online(STObject to) throws IOException {
        Session other = loggedIn ? community.find(to) : null;
        if (other == null) {
            throw new IOException(to + " is not logged in");
        }
        return other;
    }

    /**
     * Tells the listener which users of the directory have the name as id or
     * shown name: one, several, or none (reason NOT_FOUND).
     */
    public void resolve(String name, ResolveListener l) {
        if (!loggedIn) {
            l.resolveFailed(new ResolveEvent(new STObject[0], ResolveEvent.NOT_LOGGED_IN));
            return;
        }
        STObject[] found = community.lookup(name);
        if (found.length == 1) {
            l.resolved(new ResolveEvent(found, 0));
        } else if (found.length > 1) {
            l.resolveConflict(new ResolveEvent(found, 0));
        } else {
            l.resolveFailed(new ResolveEvent(found, ResolveEvent.NOT_FOUND));
        }
    }

    /** Offers a file to the partner of the offer, who must be logged in. */
    public void sendFile(FileTransfer offer) throws IOException {
        Session other = online(offer.getPartner());
        FileTransferEvent event = new FileTransferEvent(new FileTransfer(user, offer));
        Object[] l = other.listeners(other.fileListeners);
        for (int i = 0; i < l.length; i++) {
            ((FileTransferServiceListener) l[i]).fileTransferReceived(event);
        }
    }

    /** Posts the message to those of the users that are logged in. */
    public void sendPost(STObject[] to, int type, String message) {
        for (int i = 0; i < to.length; i++) {
            Session other = community.find(to[i]);
            Object[] l = other == null ? new Object[0] : other.listeners(other.postListeners);
            for (int j = 0; j < l.length; j++) {
                ((PostServiceListener) l[j]).posted(new PostEvent(new Post(user, type, message)));
            }
        }
    }
}
