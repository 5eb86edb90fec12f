package com.bravirel.jbuddy.richcontent;

/**
 * Writes rich content out in some markup.
 */
interface ContentSink {
    String write(RichContent content);
}
