package com.bravirel.jbuddy.richcontent;

import java.nio.charset.Charset;

/**
 * The Java charsets of RTF code pages and font charsets.
 */
class CodePages {
    // font charset number, code page
    private static final int[] charsets = {
        0, 1252, 128, 932, 129, 949, 130, 1361, 134, 936, 136, 950, 161, 1253, 162, 1254,
        163, 1258, 177, 1255, 178, 1256, 186, 1257, 204, 1251, 222, 874, 238, 1250, 255, 437
    };

    /**
     * @return the charset of a code page, windows-1252 when it is unknown
     */
    static String getCharsetName(int codePage) {
        if (codePage == 65001) {
            return "UTF-8";
        }
        String name = "Cp" + codePage;
        return Charset.isSupported(name) ? name : "Cp1252";
    }

    /**
     * @return the charset of a font charset number, or null when it has none
     */
    static String getCharset(int charset) {
        for (int i = 0; i < charsets.length; i += 2) {
            if (charsets[i] == charset) {
                return getCharsetName(charsets[i + 1]);
            }
        }
        return null;
    }
}
