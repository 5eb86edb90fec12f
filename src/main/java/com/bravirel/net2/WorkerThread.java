/*
 * A daemon thread that hands its Worker to Worker.process when run.
 */
package com.bravirel.net2;

import com.bravirel.markup.Worker;

public class WorkerThread extends Thread {
  private final Worker target;

  public WorkerThread(Worker task) {
    target = task;
    setDaemon(true);
  }

  public void run() {
    Worker.process(target);
  }
}
