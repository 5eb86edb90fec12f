package com.bravirel.jbuddy.richcontent;

public class ParseState {
    protected String name;
    protected ContentHandler handler;
    protected int index;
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

    public Object clone() {
        ParseState state = new ParseState(context);
        state.name = name;
        state.handler = handler;
        state.index = index;
        return state;
    }

    void readStyle() {
        TextRun style = context.sink.getCurrentRun();
        bold = style.isFlagOne();
        italic = style.isFlagTwo();
        strikeThrough = style.isFlagThree();
        subscript = style.isFlagFour();
        superscript = style.isFlagFive();
        underline = style.isFlagSix();
        color = style.getStartOffset();
        backgroundColor = style.getEndOffset();
        font = style.getFontName();
        fontSize = style.getFontSize();
    }

    void applyStyle() {
        context.sink.setBold(bold);
        context.sink.setItalic(italic);
        context.sink.setStrikeThrough(strikeThrough);
        context.sink.setSubscript(subscript);
        context.sink.setSuperscript(superscript);
        context.sink.setUnderline(underline);
        context.sink.setColor(color);
        context.sink.setBackgroundColor(backgroundColor);
        context.sink.setFont(font);
        context.sink.setFontSize(fontSize);
    }
}
