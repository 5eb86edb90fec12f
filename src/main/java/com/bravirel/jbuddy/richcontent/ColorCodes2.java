package com.bravirel.jbuddy.richcontent;

public class ColorCodes2 {

    public final static char startMarker = '\u0002';
    public final static char endMarker = '\u0003';
    public final static char escapeChar = '\u0012';
    public final static char separator = '\u001f';

    private static int[] table = {};

    private ColorCodes2() {
    }

    public static int tableEntry(int i) {
        return table[i % 16];
    }

    public static int indexOfValue(int i) {
        boolean verbose = RichContentWriter.verbose;
        int j = 0;
        while (j < table.length) {
            if (verbose) {
                return i;
            }
            if (i == table[j])
                return j;
            j++;
        }

        return -1;
    }

}
