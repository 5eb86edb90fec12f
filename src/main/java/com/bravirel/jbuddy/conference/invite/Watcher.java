package com.bravirel.jbuddy.conference.invite;

/**
 * Expires the pending invitations of the rooms while it is active.
 */
class Watcher extends Thread {
    /** how often the invitations are checked */
    static final long PERIOD = 10000;
    private boolean active = true;

    Watcher() {
        setDaemon(true);
    }

    static void setActive(Watcher watcher, boolean active) {
        synchronized (watcher) {
            watcher.active = active;
            watcher.notifyAll();
        }
    }

    public void run() {
        while (true) {
            synchronized (this) {
                try {
                    if (active) wait(PERIOD);
                } catch (InterruptedException e) {
                    active = false;
                }
                if (!active) return;
            }
            ConferenceChat.purgeExpired();
        }
    }
}
