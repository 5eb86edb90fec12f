package com.bravirel.markup;

public class BlockingValue {
  private Object value;

  public synchronized Object get() {
    return getWithTimeout(0);
  }

  public synchronized Object getWithTimeout(long millis) {
    long end = System.currentTimeMillis() + millis;
    long left = millis;
    boolean interrupted = false;
    // waits again after an early wake-up or an interruption, until the value is set or the time is up
    while (value == null && (millis == 0 || left > 0)) {
      try {
        wait(left);
      } catch (InterruptedException e) {
        interrupted = true;
      }
      if (millis != 0)
        left = end - System.currentTimeMillis();
    }
    if (interrupted)
      Thread.currentThread().interrupt();

    return value;
  }

  public synchronized void set(Object value) {
    this.value = value;
    notifyAll();
  }
}
