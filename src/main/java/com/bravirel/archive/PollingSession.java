/*
 * start stores a state object, marks the session running and schedules a PollTask on a daemon
 * timer after the given delay in milliseconds. events is the Channel's dispatcher cast to
 * PollListener, and the static helpers let code outside the instance clear running and read the
 * state.
 */
package com.bravirel.archive;

import com.bravirel.markup.Channel;
import com.bravirel.markup.ObjectWrapper;
import java.util.Timer;

/**
 * Something that runs until a deadline: then it stops and its listeners get
 * its state.
 */
public class PollingSession {
    private final Channel listeners = new Channel(PollListener.class);
    final PollListener events = (PollListener) listeners.getDispatcher();
    private final Timer timer = new Timer(true);
    private Object state;
    private boolean running;

    public interface PollListener {
        void dispatch(ObjectWrapper state);
    }

    public void addListener(PollListener listener) {
        listeners.add(listener);
    }

    public synchronized void start(Object state, long delay) {
        this.state = state;
        running = true;
        timer.schedule(new PollTask(this), delay);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Static synchronized locks the class, not the session, so it does not share the lock held by
     * start and isRunning.
     */
    static synchronized void stopSelf(PollingSession session) {
        session.running = false;
    }

    static Object getStateOf(PollingSession session) {
        return session.state;
    }
}
