/*
 * Holds one set of character formatting: a font name, a foreground colour and four on/off styles.
 * Callers read and change it only through static accessors that take the instance as their first
 * argument. Each setter overwrites its field with no checks, and a null state makes every accessor
 * throw NullPointerException.
 */
package com.bravirel.jbuddy.richcontent;

/**
 * The formatting that all runs of a content share: font, colour, bold,
 * italic, underline and strike-through; an unshared value is unset.
 */
public class FormatState {
    /**
     * An empty name is the unset value, so a new state has no font.
     */
    private String fontName = "";
    /**
     * -1 is the unset value; any other value is stored as given, with no range check.
     */
    private int foreground = -1;
    /**
     * All four styles start off and stay off until a setter turns them on.
     */
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikethrough;

    public static String getFontName(FormatState state) {
        return state.fontName;
    }

    public static void setFontName(FormatState state, String fontName) {
        state.fontName = fontName;
    }

    public static int getForeground(FormatState state) {
        return state.foreground;
    }

    public static void setForeground(FormatState state, int foreground) {
        state.foreground = foreground;
    }

    public static boolean isBold(FormatState state) {
        return state.bold;
    }

    public static void setBold(FormatState state, boolean bold) {
        state.bold = bold;
    }

    public static boolean isItalic(FormatState state) {
        return state.italic;
    }

    public static void setItalic(FormatState state, boolean italic) {
        state.italic = italic;
    }

    public static boolean isUnderline(FormatState state) {
        return state.underline;
    }

    public static void setUnderline(FormatState state, boolean underline) {
        state.underline = underline;
    }

    public static boolean isStrikethrough(FormatState state) {
        return state.strikethrough;
    }

    public static void setStrikethrough(FormatState state, boolean strikethrough) {
        state.strikethrough = strikethrough;
    }
}
