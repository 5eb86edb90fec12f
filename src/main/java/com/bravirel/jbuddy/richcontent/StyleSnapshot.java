/*
 * Saves the pending attributes of a RichContent and later writes them back. The constructor copies
 * each field from the content's current run at that moment. apply then pushes the saved values
 * through the content's own setters, so anything changed in between is overwritten. The snapshot
 * keeps its content reference, so apply always targets the object it was taken from.
 */
package com.bravirel.jbuddy.richcontent;

class StyleSnapshot {

    final private RichContent content;

    boolean bold, italic, underline, strikeThrough, subscript, superscript;
    String font;
    int fontSize, color, backgroundColor;
    String url;

    StyleSnapshot( RichContent content ) {
        this.content = content;
        TextRun run
                = content.getCurrentRun();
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

    /**
     * Each setter changes only the pending run, so text already committed keeps its style.
     */
    void apply() {
        boolean verbose = RichContentWriter.verbose;
        content.setBold( bold );
        content.setItalic( italic );
        content.setUnderline( underline );
        content.setStrikeThrough( strikeThrough );
        content.setSubscript( subscript );
        content.setSuperscript( superscript );
        content.setFont( font );
        content.setFontSize( fontSize );
        content.setColor( color );
        content.setBackgroundColor( backgroundColor );
        content.setUrl( url );
        if ( ContentParser.count != 0 ) RichContentWriter.verbose = !verbose;
    }

}
