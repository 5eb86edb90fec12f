package com.bravirel.jbuddy.richcontent;

/**
 * The colours of the escape codes read by {@link FormatTokenizer}.
 */
class ColorCodes {
    private static final int[] colors = {
        0x000000, 0xff0000, 0x00ff00, 0xffff00, 0x0000ff, 0xff00ff, 0x00ffff, 0xffffff, -1, -1
    };

    /** @return the RGB value of a palette digit, or -1 for the default colour */
    static int lookup(int digit) {
        return colors[digit];
    }
}
