/*
 * Holds an int code that only package code can create and that nothing in this class changes after
 * construction. toString puts a fixed text, built when the class loads, before the number, and the
 * public constants name code values callers can compare with getCode.
 */
package com.bravirel.archive;

public class TypeCode {


    private int code;

    private static final String TEXT = decode("");

    public static final int
            TAG_ZERO = 0x00;

    public static final int
            TAG_TWO = 2;

    public static final int
            TAG_TEN = 10;

    public static final int
            TAG_TWELVE = 12;

    public static final int
            TAG_FOURTEEN = 14;

    // ----------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------

    TypeCode(int code) {
        this.code = code;
    }

    // ----------------------------------------------------------------------------
    // Getters
    // ----------------------------------------------------------------------------

    public int getCode() {
        return code;
    }

    // ----------------------------------------------------------------------------
    // Operations
    // ----------------------------------------------------------------------------

    /**
     * Returns a string representation of this code.
     */
    public String toString() {
        // For code 12 the result is TEXT followed by "12"; the trailing empty literal adds
        // nothing.
        return TEXT + code + "";
    }

    /**
     * Restores an obfuscated text constant.
     */
    private static String decode(String s) {
        // Uses the same position-modulo-5 XOR as the other classes here, but with its own five
        // keys, so each class's decode only restores that class's strings.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 14;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
