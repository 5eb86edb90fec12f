package com.bravirel.jbuddy.richcontent;

/**
 * An entry of an RTF font table.
 */
class FontTag {
    final String name;
    final String charsetName;

    FontTag(RtfTokenizer owner, String name, String charsetName) {
        this.name = name;
        this.charsetName = charsetName;
    }
}
