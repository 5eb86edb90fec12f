/*
 * Adds typed getters and setters over a raw HashMap: setters box primitives under a key, and
 * getters cast the stored object back.
 */
package com.bravirel.net2;

import java.util.HashMap;

public class PropertyMap extends HashMap {

  /**
   * The cast throws ClassCastException when the key holds another type, for example setInt
   * followed by getBoolean on the same key.
   */
  public boolean getBoolean(Object key) {
    Boolean value = (Boolean) get(key);
    if (!BuildFlags.bypass && value == null) {
      return false;
    }
    return (boolean) value;
  }

  /**
   * A missing key reads as 0 when BuildFlags.bypass is false.
   */
  public int getInt(Object key) {
    Integer value = (Integer) get(key);
    if (!BuildFlags.bypass && value == null) {
      return 0;
    }
    return (int) value;
  }

  public long getLong(Object key) {
    Long value = (Long) get(key);
    if (!BuildFlags.bypass && value == null) {
      return 0;
    }
    return (long) value;
  }

  public String getString(Object key) {
    String value = (String) get(key);
    if (!BuildFlags.bypass && value == null) {
      return "";
    }
    return value;
  }

  public void setBoolean(Object key, boolean value) {
    put(key, new Boolean(value));
  }

  public void setInt(Object key, int value) {
    put(key, new Integer(value));
  }

  public void setLong(Object key, long value) {
    put(key, new Long(value));
  }
}
