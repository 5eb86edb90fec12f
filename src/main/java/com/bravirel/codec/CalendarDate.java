/*
 * Holds a year, month and day that are either all zero (unset) or checked by setDate. A date is
 * built from three numbers or from a whitespace-separated string, and toString prints the three
 * fields back separated by spaces.
 */
package com.bravirel.codec;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class CalendarDate {
    private int year;
    private int month;
    private int day;
    /**
     * Lowest accepted year; the upper bound of 2030 is written directly in setDate.
     */
    public final static int minYear = 1999;
    private final static String[] strings;
    static {
        String[] tempStrings = new String[4];
        tempStrings[0] = "";
        tempStrings[1] = "";
        tempStrings[2] = "";
        tempStrings[3] = "";
        strings = tempStrings;
    }

    public CalendarDate() {
    }

    public CalendarDate(int year, int month, int day) throws NumberFormatException {
        this();
        // All three zero means an unset date, so validation is skipped and the fields keep their
        // default zeros.
        if (year != 0 || month != 0 || day != 0) {
            setDate(year, month, day);
        }
    }

    public CalendarDate(String text) throws NumberFormatException {
        this();
        if (text.equals("")) {
            return;
        }
        // Text with fewer than three tokens makes nextToken throw NoSuchElementException, and
        // further tokens are ignored; for "2005 3 7" the date becomes year 2005, month 3, day 7.
        StringTokenizer tokens = new StringTokenizer(text);
        setDate(Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()));
    }

    /**
     * Each field is checked against its own fixed range, independent of the others; fields are
     * assigned only after all three checks pass, so a failed call leaves the object unchanged.
     */
    private void setDate(int year, int month, int day) throws NumberFormatException {
        if (year < minYear || year > 2030)
            throw new NumberFormatException(strings[2]);

        if (month < 1 || month > 12) {
            throw new NumberFormatException(strings[3]);
        }

        if (day < 1 || day > 31) {
            throw new NumberFormatException(strings[1]);
        }
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String toString() {
        if (isSet()) {
            DecimalFormat yearFormat = new DecimalFormat("");
            DecimalFormat fieldFormat = new DecimalFormat(CalendarDate.strings[0]);
            return String.valueOf(yearFormat.format(year)) + " " + String.valueOf(fieldFormat.format(month)) + " " + String.valueOf(fieldFormat.format(day));
        }
        return "";
    }

    public boolean isSet() {
        // a date counts as set only when every field is non-zero
        if (day == 0 | month == 0 | year == 0)
            return false;
        else
            return true;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
