package com.bravirel.jbuddy.msn;

import com.bravirel.jbuddy.richcontent.FormatState;

/**
 * The style of a whole message: font, colour and effects.
 */
public class TextStyle {

    private String font = "";
    private int color;
    private boolean bold;
    private boolean italic;
    private boolean strikeThrough;
    private boolean underline;

    /**
     * Takes on the formatting that all of a content shares: its font and
     * colour when set, and its effects.
     */
    public void appendState(FormatState state) {
        if (FormatState.getFontName(state).length() > 0) {
            font = FormatState.getFontName(state);
        }
        if (FormatState.getForeground(state) != -1) {
            color = FormatState.getForeground(state);
        }
        bold |= FormatState.isBold(state);
        italic |= FormatState.isItalic(state);
        strikeThrough |= FormatState.isStrikethrough(state);
        underline |= FormatState.isUnderline(state);
    }

    public String getFont() {
        return font;
    }

    public int getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public boolean isUnderline() {
        return underline;
    }
}
