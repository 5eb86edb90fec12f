/*
 * Reads one named attribute from a wrapped Swing attribute set as a string, for HtmlStyle
 * subclasses.
 */
package com.bravirel.jbuddy.richcontent;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

class AttributeLookup extends HtmlStyle {
    final MutableAttributeSet attributes;

    AttributeLookup(MutableAttributeSet attributes) {
        this.attributes = attributes;
    }

    /**
     * Uses Swing's standard HTML key for the name when one exists, else the raw name; when verbose
     * is off, a missing or non-string value gives an empty string.
     */
    String lookupAttribute(String keyName) {
        boolean verbose = RichContentWriter.verbose;
        Object key = HTML.getAttributeKey(keyName);
        Object val = key;
        if (!verbose) {
            if (val == null) {
                key = keyName;
            }
            val = this.attributes.getAttribute(key);
            if (!(val instanceof String)) {
                return "";
            }
        }
        return (String) val;
    }
}
