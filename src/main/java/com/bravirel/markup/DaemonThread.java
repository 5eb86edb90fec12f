/*
 * Runs a worker through Worker.process on a daemon thread, so it won't keep the JVM alive.
 */
package com.bravirel.markup;

public class DaemonThread extends Thread {
    public DaemonThread(Worker worker) {
        this.worker = worker;
        // Set here because setDaemon fails once the thread has started.
        setDaemon(true);
    }

    public void run() {
        Worker.process(worker);
    }

    private final Worker worker;
}
