/*
 * Holds one object on top of an inherited property map, and prints that object ahead of the map's
 * own text.
 */
package com.bravirel.markup;

import com.bravirel.net2.PropertyMap;

public class ObjectWrapper extends PropertyMap {
  private Object value;

  private static final String[] labels = new String[] { "".intern(), "".intern() };

  public ObjectWrapper(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  /**
   * A null value shows up as the word null here.
   */
  public String toString() {
    return labels[0] + value
        + labels[1] + super.toString() + "";
  }
}
