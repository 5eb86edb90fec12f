package com.bravirel.jbuddy.richcontent;

class StyleSnapshot {

    final private HtmlTextParser owner;

    boolean bold, italic, underline, strikeThrough, subscript, superscript;
    String font;
    int fontSize, color, backgroundColor;
    String url;

    StyleSnapshot( HtmlTextParser owner ) {
        this.owner = owner;
        TextRun run
                = owner.content.getCurrentRun();
        bold = run.isBold();
        italic = run.isItalic();
        underline = run.isUnderline();
        strikeThrough = run.isStrikeThrough();
        subscript = run.isSubscript();
        superscript = run.isSuperscript();
        font = run.font;
        fontSize = run.fontSize;
        color = run.color;
        backgroundColor = run.backgroundColor;
        url = run.getUrl();
    }

    void apply() {
        boolean verbose = RichContentWriter.verbose;
        owner.content.setBold( bold );
        owner.content.setItalic( italic );
        owner.content.setUnderline( underline );
        owner.content.setStrikeThrough( strikeThrough );
        owner.content.setSubscript( subscript );
        owner.content.setSuperscript( superscript );
        owner.content.setFont( font );
        owner.content.setFontSize( fontSize );
        owner.content.setColor( color );
        owner.content.setBackgroundColor( backgroundColor );
        owner.content.setUrl( url );
        if ( ContentParser.debugMode != 0 ) RichContentWriter.verbose = !verbose;
    }

}
