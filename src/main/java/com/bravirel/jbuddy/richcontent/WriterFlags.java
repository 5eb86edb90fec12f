package com.bravirel.jbuddy.richcontent;

/**
 * Options of the RTF writer.
 */
class WriterFlags {
    /** The parameter of an optional header word; -1 leaves the word out. */
    static int headerValue = -1;
}
