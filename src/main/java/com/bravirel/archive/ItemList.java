/*
 * Attribute type 19 holding an ordered list of KeyValue pairs kept as delimited text. The
 * package-private constructor parses that text into the list, encode writes the list back in the
 * same layout, and addItem and getItems change or expose the live list in between. Malformed text
 * is reported as IOException.
 */
package com.bravirel.archive;

import com.bravirel.net.Utils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Attribute 19: a list of key/value pairs.
 */
public class ItemList extends Attribute {


    /**
     * As far as this class adds them, the elements are KeyValue objects; encode casts each element
     * to KeyValue.
     */
    private List items;

    /**
     * Char 254 follows the count, every key and every value in the encoded text.
     */
    private static final char
            delimiter = 254;

    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };

    // ----------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------

    /**
     * Create an empty list.
     */
    public ItemList() {
        super(19);
        items = new ArrayList();
    }

    /**
     * Parses a count followed by key/value pairs, all separated by the delimiter.
     */
    ItemList(String data) throws IOException {
        super(19);

        String[] parts = Utils.split(data, delimiter);
        int ptr = 0;
        try {
            int n = Integer.parseInt(parts[ptr++]);
            // The initial capacity is capped by the pairs actually present. With n = 1000 and 5
            // parts, (5 - 1) / 2 = 2. With n = -3 it is 0, the loop never runs and the list stays
            // empty.
            items = new ArrayList(Math.max(0, Math.min(n, (parts.length - ptr) / 2)));
            // A count promising more pairs than exist reads past the last part, and the
            // IndexOutOfBoundsException becomes an IOException.
            while (n-- > 0) {
                String k = parts[ptr++];
                String v = parts[ptr++];
                items.add(new KeyValue(k, v));
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IOException(STRINGS[0]);
        } catch (NumberFormatException e) {
            throw new IOException(e.getMessage());
        }
    }

    // ----------------------------------------------------------------------------
    // Getters
    // ----------------------------------------------------------------------------

    public List getItems() {
        return items;
    }

    // ----------------------------------------------------------------------------
    // Operations
    // ----------------------------------------------------------------------------

    public void addItem(KeyValue i) {
        items.add(i);
    }

    /**
     * Returns a string representation of the object.
     */
    public String toString() {
        return STRINGS[1] + items + "";
    }

    // ----------------------------------------------------------------------------
    // Internals
    // ----------------------------------------------------------------------------

    String encode() {
        StringBuffer s = new StringBuffer();
        // One pair (a, b) encodes as 1, a, b, each followed by char 254, the layout the string
        // constructor reads. An empty list gives only 0 and a delimiter.
        s.append(items.size()).append(delimiter);
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            KeyValue item = (KeyValue) it.next();
            s.append(KeyValue.keyOf(item)).append(delimiter);
            s.append(KeyValue.valueOf(item)).append(delimiter);
        }
        return s.toString();
    }

    /**
     * Restores an obfuscated text constant.
     */
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 62;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
