/*
 * Turns the body events of an RTF reader into changes on the owner's content. Text and escaped
 * characters are appended, and control words set or clear character formatting, looking up the
 * owner's colour and font tables for indexed words. Each word handler returns false for a word it
 * does not know, so the caller can try others.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;

/**
 * Handles the body of an RTF document: its text and character formatting.
 */
class Sink extends ContentHandler {
    private final RtfTokenizer owner;

    Sink(RtfTokenizer owner) {
        super(owner);
        this.owner = owner;
    }

    public void onTagEnd(String text) throws IOException {
        owner.content.append(text);
    }

    /**
     * An escaped brace or backslash stands for itself, '~' becomes a non-breaking space, '_'
     * becomes a plain hyphen and a line break becomes one newline; any other character is dropped.
     */
    public void onChar(char c) throws IOException {
        switch (c) {
        case '{':
        case '}':
        case '\\':
            owner.content.append(String.valueOf(c));
            break;
        case '~':
            owner.content.append("\u00a0");
            break;
        case '_':
            owner.content.append("-");
            break;
        case '\r':
        case '\n':
            owner.content.append("\n");
            break;
        default:
        }
    }

    public boolean onTagStart(String word) throws IOException {
        // A word passed here is handled as if it had the value 1, so "b" alone turns bold on.
        // Words that are not attributes are tried as breaks and resets.
        return onAttribute(word, 1) || onBreak(word);
    }

    private boolean onBreak(String word) {
        if (word.equals("par") || word.equals("line")) {
            owner.content.append("\n");
        } else if (word.equals("tab")) {
            owner.content.append("\t");
        } else if (word.equals("plain")) {
            owner.content.setBold(false).setItalic(false).setUnderline(false).setStrikeThrough(false)
                    .setSubscript(false).setSuperscript(false).setFont("").setFontSize(-1);
        } else if (word.equals("nosupersub")) {
            owner.content.setSubscript(false).setSuperscript(false);
        } else if (word.equals("ulnone")) {
            owner.content.setUnderline(false);
        } else {
            return false;
        }
        return true;
    }

    public boolean onAttribute(String word, int value) throws IOException {
        RichContent content = owner.content;
        // Only zero turns a style off: "b0" clears bold, while "b2" sets it.
        boolean on = value != 0;
        if (word.equals("b")) {
            content.setBold(on);
        } else if (word.equals("i")) {
            content.setItalic(on);
        } else if (word.equals("ul")) {
            content.setUnderline(on);
        } else if (word.equals("strike")) {
            content.setStrikeThrough(on);
        } else if (word.equals("sub")) {
            content.setSubscript(on);
        } else if (word.equals("super")) {
            content.setSuperscript(on);
        } else if (word.equals("cf")) {
            content.setColor(colorAt(value));
        } else if (word.equals("cb") || word.equals("highlight")) {
            content.setBackgroundColor(colorAt(value));
        } else if (word.equals("fs")) {
            // Sizes are halved and odd values round down, so "fs24" and "fs25" both give 12.
            content.setFontSize(value / 2);
        } else if (word.equals("f")) {
            FontTag font = (FontTag) owner.lookup.get(Integer.valueOf(value));
            // An unknown font index leaves both the font and the charset unchanged.
            if (font != null) {
                content.setFont(font.name);
                owner.state.charsetName = font.charsetName;
            }
        } else {
            return false;
        }
        return true;
    }

    private int colorAt(int index) {
        Integer rgb = (Integer) owner.entries.get(Integer.valueOf(index));
        // An index missing from the colour table gives -1, the unset colour.
        return rgb == null ? -1 : rgb.intValue();
    }
}
