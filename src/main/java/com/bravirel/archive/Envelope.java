/*
 * Stores attributes in a HashMap keyed by the KEY_ constants, with typed helpers that box and
 * unbox values. It also records its creation time and a count. The keys are plain Objects, so
 * lookups use identity: only the same constant finds a stored value.
 */
package com.bravirel.archive;

import java.util.HashMap;
import java.util.Map;

public class Envelope {
    /**
     * Each key is a distinct new Object with identity equals, so no two keys can ever collide.
     */
    static final Object KEY_A = new Object();
    static final Object KEY_B = new Object();
    public static final Object KEY_C = new Object();
    static final Object KEY_D = new Object();
    static final Object KEY_E = new Object();
    static final Object KEY_F = new Object();
    static final Object KEY_G = new Object();
    static final Object KEY_H = new Object();
    static final Object KEY_I = new Object();
    static final Object KEY_J = new Object();
    static final Object KEY_K = new Object();
    static final Object KEY_L = new Object();
    static final Object KEY_M = new Object();
    static final Object KEY_N = new Object();
    static final Object KEY_O = new Object();
    static final Object KEY_P = new Object();
    private Map values;
    /**
     * The count is a separate field, not the map's size, and it changes only through setCount.
     */
    private int count;
    private long createdAt;
    private final static String strings = "".intern();

    public Envelope() {
	this.values = new HashMap();
	// Creation time is taken in epoch milliseconds when the object is constructed.
	this.createdAt = System.currentTimeMillis();
    }
    public String toString() {
        return strings + values + "";
    }
    long getCreatedAt() {
        return createdAt;
    }
    int getCount() {
        return count;
    }
    void setCount(int count) {
        this.count = count;
    }
    boolean contains(Object key) {
	return values.containsKey(key);
    }
    public Object getValue(Object key) {
	return values.get(key);
    }
    boolean getBoolean(Object key) {
	// Unboxes directly, so a missing key throws NullPointerException and a value of another type
	// throws ClassCastException. getInt behaves the same way.
	return ((Boolean)values.get(key)).booleanValue();
    }
    int getInt(Object key) {
	return ((Integer)values.get(key)).intValue();
    }
    String getString(Object key) {
	return (String)values.get(key);
    }
    public void put(Object key, Object value) {
	values.put(key, value);
    }
    void putBoolean(Object key, boolean value) {
	values.put(key, new Boolean(value));
    }
    void putInt(Object key, int value) {
	values.put(key, new Integer(value));
    }
}
