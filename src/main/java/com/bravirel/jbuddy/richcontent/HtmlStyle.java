package com.bravirel.jbuddy.richcontent;

/**
 * The attributes of an element read by the Swing HTML parser.
 */
abstract class HtmlStyle implements AttributeSource {

    abstract String lookupAttribute(String name);

    public String getAttribute(String name) {
        return lookupAttribute(name);
    }
}
