package com.bravirel.jbuddy.richcontent;

/**
 * What a writer of rich content knows of its styles.
 */
interface Writable {

    /** The style flags a writer turns on and off: bold to underline. */
    int[] styleIndices = { 201, 202, 203, 204, 205, 206 };
}
