/*
 * Passes each event of the Swing HTML parser on to the element handler held in the owner's
 * configuration. Tag names are passed as strings and attributes are wrapped in an AttributeLookup;
 * positions are not passed on.
 */
package com.bravirel.jbuddy.richcontent;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Hands what the Swing HTML parser reads for a {@link SlashEscapeParser} to
 * its element handler.
 */
class SlashCallback extends HTMLEditorKit.ParserCallback {
    private final SlashEscapeParser owner;

    SlashCallback(SlashEscapeParser owner) {
        this.owner = owner;
    }

    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int position) {
        SlashEscapeParser.getConfig(owner).startElement(tag.toString(), new AttributeLookup(attributes));
    }

    public void handleEndTag(HTML.Tag tag, int position) {
        SlashEscapeParser.getConfig(owner).endElement(tag.toString());
    }

    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int position) {
        // A tag with no end, such as br, is reported as a start followed at once by an end, so the
        // handler always gets matched pairs.
        handleStartTag(tag, attributes, position);
        handleEndTag(tag, position);
    }

    public void handleText(char[] data, int position) {
        SlashEscapeParser.getConfig(owner).text(new String(data));
    }
}
