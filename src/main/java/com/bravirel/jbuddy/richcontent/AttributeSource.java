package com.bravirel.jbuddy.richcontent;

/**
 * The attributes of an element, whichever parser read it.
 */
interface AttributeSource {

    /** @return the value of the attribute, or "" when it is missing */
    String getAttribute(String name);
}
