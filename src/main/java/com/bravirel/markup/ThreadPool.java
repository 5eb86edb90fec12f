/*
 * Runs Runnable tasks on a fixed set of WorkerThreads that take them first in, first out from one
 * shared list guarded by the pool's monitor. execute appends a task and wakes one waiting worker,
 * and takeTask waits while the list is empty. Workers start on the first execute, so the daemon
 * flag, name prefix and priority must be set before then. shutdownAndJoin drains the list, raises
 * shutdown and waits for every worker to end, after which execute starts a fresh set.
 */
package com.bravirel.markup;

import java.util.LinkedList;

public class ThreadPool {
  private LinkedList tasks = new LinkedList();
  private WorkerThread[] workers;
  private boolean daemon = true;
  private String threadNamePrefix;
  private int priority = Thread.NORM_PRIORITY;
  private int poolSize = 5;
  /**
   * Volatile because workers read it through isShutdown without holding the pool's lock.
   */
  private volatile boolean shutdown;

  private static final String invalidSizeMessage = "".intern();

  public ThreadPool() {
  }

  public ThreadPool(int poolSize, boolean daemon) {
    setPoolSize(poolSize);
    setDaemon(daemon);
  }

  public synchronized boolean isDaemon() {
    return daemon;
  }

  public synchronized void setDaemon(boolean daemon) {
    this.daemon = daemon;
  }

  public synchronized String getThreadNamePrefix() {
    return threadNamePrefix;
  }

  public synchronized void setThreadNamePrefix(String threadNamePrefix) {
    this.threadNamePrefix = threadNamePrefix;
  }

  public synchronized int getPriority() {
    return priority;
  }

  public synchronized void setPriority(int priority) {
    this.priority = priority;
  }

  public synchronized int getPoolSize() {
    return poolSize;
  }

  public synchronized void setPoolSize(int poolSize) {
    if (poolSize < 1)
      throw new IllegalArgumentException(invalidSizeMessage);
    this.poolSize = poolSize;
  }

  public synchronized void execute(Runnable task) {
    if (workers == null)
      startWorkers();
    tasks.addLast(task);
    notify();
  }

  public synchronized void awaitIdle() throws InterruptedException {
    while (!tasks.isEmpty()) {
      // Waits only for the list to empty, not for running tasks to finish; the 500 ms timeout
      // forces a recheck because takeTask does not notify when it removes a task.
      wait(500);
    }
  }

  public synchronized void startWorkers() {
    if (workers == null) {
      workers = new WorkerThread[poolSize];
      for (int i=0; i<poolSize; i++) {
        WorkerThread worker = new WorkerThread(this);
        worker.setDaemon(daemon);
        if (threadNamePrefix != null) {
          worker.setName(threadNamePrefix + "" + (i+1));
        }
        worker.setPriority(priority);
        worker.start();
        workers[i] = worker;
      }
    }
  }

  public synchronized void stopWorkers() {
    if (workers != null) {
      for (int i=0; i<workers.length; i++) {
        workers[i].running = false;
        // Interrupting wakes a worker blocked in takeTask, which returns null, so the worker's
        // loop sees running false and ends.
        workers[i].interrupt();
      }
      workers = null;
    }
  }

  public synchronized void shutdownAndJoin() throws InterruptedException {
    if (workers == null)
      return;

    boolean waitingForTasksToEmpty = true;

    while (waitingForTasksToEmpty) {
      if (tasks.isEmpty())
        waitingForTasksToEmpty = false;
      else
        wait(100);
    }

    // Set only once the list is empty, so queued tasks still run; notifyAll wakes every idle
    // worker so its takeTask returns null.
    shutdown = true;
    notifyAll();

    try {
      // waiting on the pool releases its lock, which the workers need to finish
      for (int i=0; i<workers.length; i++)
        while (workers[i].isAlive())
          wait(100);
    }
    finally {
      shutdown = false;
      workers = null;
    }
  }

  protected synchronized void finalize() {
    stopWorkers();
  }

  private synchronized Runnable takeTask() {
    try {
      // Returns null on shutdown or interrupt, and the worker loop skips a null task.
      while (!shutdown) {
        if (tasks.isEmpty())
          wait();
        else
          return (Runnable)tasks.removeFirst();
      }
    } catch (InterruptedException e) {
    }

    return null;
  }

  // Used by worker threads to fetch the next task
  static Runnable nextTask(ThreadPool pool) {
    return pool.takeTask();
  }

  // Used by worker threads to check whether the pool is shutting down
  static boolean isShutdown(ThreadPool pool) {
    return pool.shutdown;
  }
}
