package com.aol.acc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ACC SDK's session of a signed-on user, written for this project because the SDK
 * can't be had. A small service inside the JVM joins the sessions: users sign on by name, chat rooms
 * keep their members, and invitations, IMs and files pass between local users. As with the SDK, a
 * session belongs to the thread that made it: its calls are made there, and its events reach the
 * listener there while that thread pumps them.
 */
public class AccSession {
    /** the service's state, guarded by {@link #users}: signed-on sessions, and chat rooms' members */
    static final Map users = new HashMap();
    static final Map rooms = new HashMap();

    static final int STATE = 0, JOINED = 1, LEFT = 2, INVITE_RESULT = 3, IM = 4, START = 5, PROGRESS = 6,
            COMPLETE = 7, RUN = 8;

    private final AccEvents listener;
    private final Thread thread = Thread.currentThread();
    private final LinkedList events = new LinkedList();
    /** the chat rooms and file transfers of this user that are not off line */
    final List secondary = new ArrayList();
    String userName;

    public AccSession(AccEvents listener) {
        this.listener = listener;
    }

    /** Signs the user on to the service; the stand-in keeps no accounts, so any password does. */
    public void signOn(String name, String password) throws AccException {
        check();
        synchronized (users) {
            if (userName != null || users.containsKey(key(name))) {
                throw new AccException(AccResult.ACC_E_FAIL);
            }
            users.put(key(name), this);
            userName = name;
        }
    }

    /** Ends the user's chat rooms and transfers and signs off. */
    public void signOff() throws AccException {
        checkSignedOn();
        AccSecondarySession[] open;
        synchronized (users) {
            open = (AccSecondarySession[]) secondary.toArray(new AccSecondarySession[secondary.size()]);
        }
        for (int i = 0; i < open.length; i++) {
            open[i].end();
        }
        synchronized (users) {
            users.remove(key(userName));
            userName = null;
        }
    }

    /** Joins the chat room of the name, which is made when nobody is in it. */
    public AccImSession createImSession(String chatRoomName) throws AccException {
        checkSignedOn();
        synchronized (users) {
            AccImSession imSession = new AccImSession(this, null, chatRoomName, null);
            imSession.join();
            return imSession;
        }
    }

    /**
     * Offers the file, or every file under the directory, to the user; the transfer comes on line
     * when the user accepts it. The stand-in shows the receiver no description.
     */
    public AccFileXferSession sendFile(String userName, String path, String description) throws AccException {
        checkSignedOn();
        File file = new File(path);
        if (!file.exists()) {
            throw new AccException(AccResult.ACC_E_FAIL);
        }
        synchronized (users) {
            AccFileXferSession out = new AccFileXferSession(this, userName, file, null);
            AccSession to = find(userName);
            if (to == null) {
                out.change(AccSecondarySessionState.Offline, AccResult.ACC_E_USER_OFFLINE);
            } else {
                out.peer = new AccFileXferSession(to, this.userName, file, out);
                out.peer.change(AccSecondarySessionState.ReceivedProposal, AccResult.ACC_S_OK);
            }
            return out;
        }
    }

    /**
     * Waits at most the given time for an event and hands it to the listener.
     * @return whether an event was handed on
     */
    public boolean pump(long millis) throws AccException {
        check();
        Object[] event;
        synchronized (events) {
            if (events.isEmpty()) {
                try {
                    events.wait(millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (events.isEmpty()) {
                return false;
            }
            event = (Object[]) events.removeFirst();
        }
        try {
            deliver(event);
        } catch (Exception e) {
            // a listener's failure is its own; the session goes on
        }
        return true;
    }

    private void deliver(Object[] e) throws AccException {
        AccSecondarySession s = (AccSecondarySession) e[1];
        switch (((Integer) e[0]).intValue()) {
        case STATE:
            listener.onSecondarySessionStateChange(this, s, (AccSecondarySessionState) e[2], (AccResult) e[3]);
            break;
        case JOINED:
            listener.onParticipantJoined(this, (AccImSession) s, (AccParticipant) e[2]);
            break;
        case LEFT:
            listener.onParticipantLeft(this, (AccImSession) s, (AccParticipant) e[2], (AccResult) e[3]);
            break;
        case INVITE_RESULT:
            listener.onInviteResult(this, (AccImSession) s, (String) e[2], (AccResult) e[3]);
            break;
        case IM:
            listener.onImReceived(this, (AccImSession) s, (AccParticipant) e[2], (String) e[3]);
            break;
        case START:
            listener.onFileXferStart(this, (AccFileXferSession) s, (AccFileXfer) e[2]);
            break;
        case PROGRESS:
            listener.onFileXferProgress(this, (AccFileXferSession) s, (AccFileXfer) e[2]);
            break;
        case COMPLETE:
            listener.onFileXferComplete(this, (AccFileXferSession) s, (AccFileXfer) e[2], (AccResult) e[3]);
            break;
        default:
            ((Runnable) e[2]).run();
        }
    }

    /** Queues an event for this session's thread. */
    void post(int kind, AccSecondarySession s, Object a, Object b) {
        synchronized (events) {
            events.add(new Object[] { new Integer(kind), s, a, b });
            events.notifyAll();
        }
    }

    /** Refuses a call off the session's thread. */
    void check() throws AccException {
        if (Thread.currentThread() != thread) {
            throw new AccException(AccResult.ACC_E_FAIL);
        }
    }

    private void checkSignedOn() throws AccException {
        check();
        if (userName == null) {
            throw new AccException(AccResult.ACC_E_FAIL);
        }
    }

    static AccSession find(String name) {
        return (AccSession) users.get(key(name));
    }

    private static String key(String name) {
        return name.replaceAll("\\s", "").toLowerCase();
    }
}
