/*
 * A single static switch shared by UnicodeEscaper, which reads it on every call.
 */
package com.bravirel.codec;

public class Options {
    public static boolean flag;
}
