/*
 * Wraps one SimpleDateFormat built from a pattern; format is synchronized because SimpleDateFormat
 * keeps mutable state between calls.
 */
package com.bravirel.net2;

import java.text.SimpleDateFormat;
import java.util.Date;

class DateFormatter {
    private final SimpleDateFormat format;

    DateFormatter(String pattern) {
        format = new SimpleDateFormat(pattern);
    }

    synchronized String format(Date date) {
        return format.format(date);
    }
}
