/*
 * Turns the runs of a rich content into a queue of tokens, which the constructor builds in full
 * and callers then drain with hasMoreTokens and nextToken. The constructor keeps one running
 * formatting in run. For each content run it compares that run with the running formatting,
 * updates it, and queues a clone of it for every change. The run's text then goes to a
 * TokenHandler, which works on this tokenizer through the static package methods. nextToken makes
 * the queued clone the formatting that the getters read.
 */
package com.bravirel.jbuddy.richcontent;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Reads rich content as a stream of tokens: a formatting token (201 to 206 for
 * bold, italic, strike-through, subscript, superscript and underline, 301 to
 * 305 for colour, background, font, size and link) where the formatting
 * changes, and a text token (101) for each piece of text. The getters give
 * the formatting and text as they stand at the last token read.
 */
public class RichContentTokenizer {
    /**
     * getTokenName indexes this array: 0 for text, 1 to 6 for 201 to 206, and 7 to 11 for 301 to
     * 305.
     */
    private static final String[] names = {
        "text", "bold", "italic", "strikethrough", "subscript", "superscript", "underline",
        "color", "background", "font", "size", "url"
    };

    private final LinkedList tokens = new LinkedList();
    /**
     * Holds the formatting as of the last queued change. It starts as a fresh TextRun, so the
     * first run queues tokens only where it differs from those defaults.
     */
    private final TextRun run = new TextRun();
    private TextRun saved;
    private String activeName = "";
    /**
     * The getters read this; it is a fresh TextRun until the first nextToken.
     */
    private TextRun current = new TextRun();

    public RichContentTokenizer(RichContent content) {
        TokenHandler handler = new TokenHandler(this);
        for (Iterator i = content.getRuns().iterator(); i.hasNext();) {
            TextRun next = (TextRun) i.next();
            // Style changes are queued first, in flag order, and then colour, background, font and
            // size. A run that turns bold on and changes colour therefore yields 201 before 301.
            for (int style = 201; style <= 206; style++) {
                if (next.getStyleFlags().get(style) != run.getStyleFlags().get(style)) {
                    run.setFlag(style, next.getStyleFlags().get(style));
                    emit(this, style);
                }
            }
            if (next.getColor() != run.getColor()) {
                run.setColor(next.getColor());
                emit(this, 301);
            }
            if (next.getBackgroundColor() != run.getBackgroundColor()) {
                run.setBackgroundColor(next.getBackgroundColor());
                emit(this, 302);
            }
            if (!next.getFontName().equals(run.getFontName())) {
                run.setFontName(next.getFontName());
                emit(this, 303);
            }
            if (next.getFontSize() != run.getFontSize()) {
                run.setFontSize(next.getFontSize());
                emit(this, 304);
            }
            // A run with a link hands its link and its text to the handler together; any other run
            // hands over only its text.
            if (next.getUrl().length() > 0) {
                handler.onTagAttribute(next.getUrl(), next.getText());
            } else {
                handler.onToken(next.getText());
            }
        }
    }

    public boolean hasMoreTokens() {
        return !tokens.isEmpty();
    }

    public int nextToken() {
        // Tokens come out in the order they were queued. On an empty queue removeFirst throws
        // NoSuchElementException, so callers check hasMoreTokens first.
        TagToken token = (TagToken) tokens.removeFirst();
        current = token.style;
        return token.type;
    }

    public String getText() {
        return current.getText();
    }

    public String getUrl() {
        return current.getUrl();
    }

    public String getFont() {
        return current.getFontName();
    }

    public int getColor() {
        return current.getColor();
    }

    public int getBackgroundColor() {
        return current.getBackgroundColor();
    }

    public int getFontSize() {
        return current.getFontSize();
    }

    public boolean isBold() {
        return current.isBold();
    }

    public boolean isItalic() {
        return current.isItalic();
    }

    public boolean isUnderline() {
        return current.isUnderline();
    }

    public boolean isStrikeThrough() {
        return current.isStrikeThrough();
    }

    public boolean isSubscript() {
        return current.isSubscript();
    }

    public boolean isSuperscript() {
        return current.isSuperscript();
    }

    public static String getTokenName(int type) {
        if (type == 101) {
            return names[0];
        }
        if (type >= 201 && type <= 206) {
            return names[type - 200];
        }
        if (type >= 301 && type <= 305) {
            // 301 maps to index 7 ("color") and 305 to index 11 ("url").
            return names[type - 294];
        }
        // Any other number comes back as its decimal text, so 999 gives "999".
        return String.valueOf(type);
    }

    // the token handler's view of this tokenizer
    static String getActiveName(RichContentTokenizer tokenizer) {
        return tokenizer.activeName;
    }

    static String getOpenName(RichContentTokenizer tokenizer) {
        return tokenizer.activeName;
    }

    static void setActiveName(RichContentTokenizer tokenizer, String name) {
        tokenizer.activeName = name;
    }

    static TextRun getRun(RichContentTokenizer tokenizer) {
        return tokenizer.run;
    }

    // keeps the formatting as it was before the handler changes it
    static TextRun saveRun(RichContentTokenizer tokenizer, TextRun run) {
        return tokenizer.saved = run;
    }

    static void emit(RichContentTokenizer tokenizer, int type) {
        // The token carries a clone of run taken at this moment, not run itself.
        tokenizer.tokens.addLast(new TagToken(type, (TextRun) tokenizer.run.clone()));
    }
}
