/*
 * Wraps one int status value. The LEVEL constants name 1, 2 and 3, but the constructor accepts any
 * int without checking it against them.
 */
package com.bravirel.archive;

public class StatusInfo {
    public final static int LEVEL_LOW = 1;
    public final static int LEVEL_MID = 2;
    public final static int LEVEL_HIGH = 3;
    private int value;
    private final static String strings = "".intern();

    public StatusInfo(int value) {
        this.value = value;
    }
    public int getValue() {
	return value;
    }
    public String toString() {
	return strings + value + "";
    }
}
