package com.bravirel.jbuddy.richcontent;

/**
 * Reads the colours and sizes of HTML attributes.
 */
class ColorParser {
    private static final String[] names = {
        "black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia",
        "green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua"
    };
    private static final int[] values = {
        0x000000, 0xc0c0c0, 0x808080, 0xffffff, 0x800000, 0xff0000, 0x800080, 0xff00ff,
        0x008000, 0x00ff00, 0x808000, 0xffff00, 0x000080, 0x0000ff, 0x008080, 0x00ffff
    };
    private static final int[] pointSizes = { 8, 10, 12, 14, 18, 24, 36 };

    /**
     * @return the RGB value of a colour name or of {@code #rrggbb}, or -1
     */
    static int parseColor(String text) {
        text = text.trim();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(text)) {
                return values[i];
            }
        }
        if (text.startsWith("#")) {
            text = text.substring(1);
        }
        try {
            return Integer.parseInt(text, 16) & 0xffffff;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @return the point size of an HTML font size from 1 to 7
     */
    static int toFontSize(int htmlSize) {
        return pointSizes[Math.max(1, Math.min(7, htmlSize)) - 1];
    }

    /**
     * @return the HTML font size whose point size comes nearest
     */
    static int toHtmlSize(int points) {
        int size = 1;
        while (size < 7 && pointSizes[size] <= points) {
            size++;
        }
        return size;
    }
}
