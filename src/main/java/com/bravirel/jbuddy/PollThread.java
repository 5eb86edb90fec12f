/*
 * Runs a daemon thread that repeatedly sleeps for the handler's interval and then sends a
 * keep-alive, until stopped or interrupted.
 */
package com.bravirel.jbuddy;

class PollThread extends Thread {
    private final KeepAliveHandler handler;
    volatile boolean running;

    PollThread(KeepAliveHandler keepAliveHandler) {
        handler = keepAliveHandler;
        running = true;
        setDaemon(true);
    }

    public void run() {
        while (running) {
            try {
                sleep(handler.getInterval());
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once, so no keep-alive is sent for that cycle.
                return;
            }
            handler.sendKeepAlive();
        }
    }
}
