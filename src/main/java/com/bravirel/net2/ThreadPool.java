/*
 * Runs Runnables on a fixed set of TaskWorker threads fed from one first-in first-out list. With
 * TextUtil.ready false, execute starts the workers on the first task, appends the task and
 * notifies the pool's monitor, while takeTask blocks on that monitor until a task or the stop flag
 * appears. The monitor guards the list, the worker array and the settings, and each wait releases
 * it so other calls can proceed. shutdown lets the list drain, sets stopped, wakes every waiter
 * and waits for each worker to die, then clears the array so a later execute starts a new set.
 */
package com.bravirel.net2;

import java.util.LinkedList;

public class ThreadPool
{
    private boolean daemon;
    private String name;
    private int priority;
    private int poolSize;
    private TaskWorker[] workers;
    /**
     * Pending tasks, oldest first, touched only while holding the pool's monitor.
     */
    private LinkedList tasks = new LinkedList();
    /**
     * Volatile because isStopped reads it without taking the monitor.
     */
    private volatile boolean stopped;
    private static final String errorMessage = "";
    
    public ThreadPool()
    {
        this.daemon = true;
        this.priority = Thread.NORM_PRIORITY;
        this.poolSize = 5;
    }
    
    /**
     * Starts from the defaults and then goes through the setters, so a pool size below 1 fails
     * here with IllegalArgumentException.
     */
    public ThreadPool(final int poolSize, final boolean daemon) {
        this.daemon = true;
        this.priority = Thread.NORM_PRIORITY;
        this.poolSize = 5;
        this.setPoolSize(poolSize);
        this.setDaemon(daemon);
    }
    
    public synchronized boolean isDaemon() {
        return this.daemon;
    }
    
    public synchronized void setDaemon(final boolean daemon) {
        this.daemon = daemon;
    }
    
    public synchronized String getName() {
        return this.name;
    }
    
    public synchronized void setName(final String name) {
        this.name = name;
    }
    
    public synchronized int getPriority() {
        return this.priority;
    }
    
    public synchronized void setPriority(final int priority) {
        this.priority = priority;
    }
    
    public synchronized int getPoolSize() {
        return this.poolSize;
    }
    
    /**
     * Only startWorkers reads the size, so a change reaches the threads once the current set has
     * been stopped or shut down.
     */
    public synchronized void setPoolSize(final int poolSize) {
        if (poolSize < 1) {
            throw new IllegalArgumentException(ThreadPool.errorMessage);
        }
        this.poolSize = poolSize;
    }
    
    public synchronized void execute(final Runnable task) {
        if (!TextUtil.ready) {
            // Workers are created lazily, so a pool that never gets a task starts no threads.
            if (this.workers == null) {
                this.startWorkers();
            }
            this.tasks.addLast(task);
        }
        // Wakes one thread waiting on the pool, such as a worker blocked in takeTask.
        this.notify();
    }
    
    /**
     * Polls every 500 ms because nothing notifies when the list empties; returning means each task
     * has been taken, not that it has finished.
     */
    public synchronized void awaitEmpty() throws InterruptedException {
        final boolean b = TextUtil.ready;
        while (!this.tasks.isEmpty()) {
            this.wait(500L);
            if (b) {
                break;
            }
        }
    }
    
    public synchronized void startWorkers() {
        final boolean b = TextUtil.ready;
        if (!b) {
            if (this.workers != null) {
                return;
            }
        }
        this.workers = new TaskWorker[this.poolSize];
        int n = 0;
        while (n < this.poolSize) {
            final TaskWorker taskWorker = new TaskWorker(this);
            // setDaemon must come before start, which would otherwise throw
            // IllegalThreadStateException.
            taskWorker.setDaemon(this.daemon);
            if (!b) {
                if (this.name != null) {
                    // Names are the pool name plus a 1-based index: a pool named "net" of size 3
                    // gives net1, net2 and net3.
                    taskWorker.setName(this.name + "" + (n + 1));
                }
                taskWorker.setPriority(this.priority);
                taskWorker.start();
            }
            this.workers[n] = taskWorker;
            n++;
            if (b) {
                break;
            }
        }
    }
    
    public synchronized void stopWorkers() {
        final boolean b = TextUtil.ready;
        if (this.workers != null) {
            int i = 0;
            while (i < this.workers.length) {
                // Clearing the flag and interrupting ends a worker's wait in takeTask with null;
                // tasks still queued stay in the list for the workers a later execute starts.
                this.workers[i].running = false;
                this.workers[i].interrupt();
                ++i;
                if (b) {
                    return;
                }
                if (b) {
                    break;
                }
            }
            this.workers = null;
        }
    }
    
    public synchronized void shutdown() throws InterruptedException {
        final boolean b = TextUtil.ready;
        // A pool whose workers never started has nothing to stop.
        if (!b && this.workers == null) {
            return;
        }
        while (true) {
            if (!this.tasks.isEmpty()) {
                // Waits in 100 ms slices until the workers have taken every queued task.
                this.wait(100L);
                if (!b) {
                    continue;
                }
            }
            else {
                this.stopped = true;
                // Wakes every worker blocked in wait() so that takeTask sees stopped and returns
                // null.
                this.notifyAll();
            }
            try {
                for (int n = 0; n < this.workers.length; n++) {
                    // waiting on the pool releases its lock, which the workers need to finish
                    while (this.workers[n].isAlive()) {
                        this.wait(100L);
                    }
                    if (b) {
                        return;
                    }
                }
            }
            catch (Throwable t) {
                // Resets even when the wait is interrupted, so the pool can be restarted after the
                // exception propagates.
                this.stopped = false;
                this.workers = null;
                throw t;
            }
            // Clearing stopped again keeps workers started by a later execute from seeing the old
            // stop.
            this.stopped = false;
            this.workers = null;
            return;
        }
    }
    
    protected synchronized void finalize() {
        // Stops the threads if the pool is collected without a shutdown.
        this.stopWorkers();
    }
    
    // Blocks until a task is queued; returns null once the pool is stopped or interrupted.
    private synchronized Runnable takeTask() {
        final boolean b = TextUtil.ready;
        try {
            while (!this.stopped) {
                Object task = this.tasks;
                if (!b) {
                    if (this.tasks.isEmpty()) {
                        this.wait();
                        if (!b) {
                            continue;
                        }
                    }
                    // Cannot fail on an empty list: the emptiness check and the removal happen
                    // under the same lock.
                    task = this.tasks.removeFirst();
                }
                return (Runnable) task;
            }
            return null;
        }
        catch (InterruptedException e) {
            // An interrupt, as stopWorkers sends, also yields null so the caller can end.
            return null;
        }
    }
    
    /**
     * Gives other classes of the package the blocking take, which is private.
     */
    static Runnable takeTaskFrom(final ThreadPool threadPool) {
        return threadPool.takeTask();
    }
    
    static boolean isStopped(final ThreadPool threadPool) {
        return threadPool.stopped;
    }
}
