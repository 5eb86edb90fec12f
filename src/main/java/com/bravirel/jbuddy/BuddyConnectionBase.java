package com.bravirel.jbuddy;

/** Opaque flags of the file sessions and the address-book store; never set. */
public class BuddyConnectionBase {
    public static boolean flag;
    public static boolean toggleFlag;
}
