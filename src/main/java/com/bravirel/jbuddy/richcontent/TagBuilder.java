/*
 * Accumulates key/value pairs for a tag in one flat list, with each key followed by its value.
 * appendAll folds another builder's pairs into a single string value stored under NESTED_KEY.
 */
package com.bravirel.jbuddy.richcontent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TagBuilder {

    protected List pairs;
    private final ContentSink sink;

    // Key under which nested pairs are stored
    private static final String NESTED_KEY;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // XOR the literal with a repeating five-value key
        if (chars.length > 0) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        NESTED_KEY = new String(chars).intern();
    }

    protected TagBuilder(ContentSink sink) {
        this.sink = sink;
        pairs = new LinkedList();
    }

    /**
     * Adding key and value together keeps the list length even, which appendAll relies on when it
     * calls next() twice per step.
     */
    public void addPair(String key, String value) {
        pairs.add(key);
        pairs.add(value);
    }

    public void addIntPair(String key, int value) {
        addPair(key, String.valueOf(value));
    }

    /**
     * For example, if other holds a,1,b,2, one new pair is added whose value joins a, 1, b and 2
     * in that order. If other has no pairs, a pair with an empty value is still added. With
     * RichContentWriter.verbose set, the method returns after the first pair without adding
     * anything.
     */
    public void appendAll(TagBuilder other) {
    	 boolean verbose = RichContentWriter.verbose;
        StringBuffer buffer = new StringBuffer();
        for (Iterator iterator = other.pairs.iterator(); iterator
                .hasNext();) {
            buffer.append((String) iterator.next()).append("")
                    .append((String) iterator.next()).append("");
            if (verbose) {
                return;
            }
        }

        addPair(NESTED_KEY, buffer.toString());
    }

}
