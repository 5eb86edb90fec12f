package com.bravirel.net2;

public class WorkerThread extends Thread {
  private final Task target;

  public WorkerThread(Task task) {
    target = task;
    setDaemon(true);
  }

  public void run() {
    Task.process(target);
  }
}
