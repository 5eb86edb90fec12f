package com.bravirel.markup;

public class BlockingValue {
  private Object value;

  public synchronized Object get() {
    return getWithTimeout(0);
  }

  public synchronized Object getWithTimeout(long millis) {
    if (value == null) {
      try {
        wait(millis);
      } catch (InterruptedException e) {
      }
    }

    return value;
  }

  public synchronized void set(Object value) {
    this.value = value;
    notifyAll();
  }
}
