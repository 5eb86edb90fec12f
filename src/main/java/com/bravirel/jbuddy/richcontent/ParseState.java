/*
 * Holds one saved level of RtfTokenizer state: the active charset, content handler and a numeric
 * value, plus a snapshot of character style. reset() copies the style of the content's current run
 * into the fields, and finish() writes every field back to the content. Calling finish() therefore
 * restores the style captured by the last reset(), whatever was changed in between.
 */
package com.bravirel.jbuddy.richcontent;

public class ParseState {
    protected String charsetName;
    protected ContentHandler contentHandler;
    protected int value;
    protected boolean bold;
    protected boolean italic;
    protected boolean strikeThrough;
    protected boolean subscript;
    protected boolean superscript;
    protected boolean underline;
    protected int color;
    protected int backgroundColor;
    protected String font;
    protected int fontSize;
    private final RtfTokenizer context;

    protected ParseState(RtfTokenizer context) {
        this.context = context;
    }

    /**
     * Copies only charsetName, contentHandler and value. The copy's style fields keep their
     * defaults until its reset() is called.
     */
    public Object clone() {
        ParseState state = new ParseState(context);
        state.charsetName = charsetName;
        state.contentHandler = contentHandler;
        state.value = value;
        return state;
    }

    void reset() {
        TextRun style = context.content.getCurrentRun();
        bold = style.isBold();
        italic = style.isItalic();
        strikeThrough = style.isStrikeThrough();
        subscript = style.isSubscript();
        superscript = style.isSuperscript();
        underline = style.isUnderline();
        color = style.getColor();
        backgroundColor = style.getBackgroundColor();
        font = style.getFontName();
        fontSize = style.getFontSize();
    }

    void finish() {
        context.content.setBold(bold);
        context.content.setItalic(italic);
        context.content.setStrikeThrough(strikeThrough);
        context.content.setSubscript(subscript);
        context.content.setSuperscript(superscript);
        context.content.setUnderline(underline);
        context.content.setColor(color);
        context.content.setBackgroundColor(backgroundColor);
        context.content.setFont(font);
        context.content.setFontSize(fontSize);
    }
}
