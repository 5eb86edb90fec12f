/*
 * Collects font-table entries while the RtfTokenizer runs. Attribute callbacks record a pending
 * index and a code-page mode, and the following tag-end text registers a FontTag under that index
 * in the tokenizer's lookup map. A pendingIndex of -1 means no entry is open, so a tag end with no
 * prior index is ignored. Mode starts at 1, which means the tokenizer's own charsetName is used;
 * any other mode is mapped through CodePages.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;

public class ControlHandler extends ContentHandler {
    
    private final RtfTokenizer context;

    protected int mode;

    protected int pendingIndex;

    // Attribute key that selects the code page
    private static final String MODE_KEY;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // XOR the literal with a repeating five-value key
        if (chars.length > 0) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        MODE_KEY = new String(chars).intern();
    }

    protected ControlHandler(RtfTokenizer context) {
        super(context);
        this.context = context;
        mode = 1;
        pendingIndex = -1;
    }

    /**
     * Returns true when the key was handled. For either key a negative value is ignored and the
     * previous setting is kept.
     */
    public boolean onAttribute(String key, int value) throws IOException {
        if (key.equals("")) {
            if (value >= 0) {
                pendingIndex = value;
            }
            return true;
        }
        if (key.equals(MODE_KEY)) {
            if (value >= 0) {
                mode = value;
            }
            return true;
        }
        return false;
    }

    public void onTagEnd(String name) throws IOException {
        if (pendingIndex == -1) {
            return;
        }

        // the name ends at the first ';'
        int i = name.indexOf(';');
        if (i > -1) {
            name = name.substring(0, i);
        }
        // An empty name, such as a bare ";", registers nothing and leaves pendingIndex set, so a
        // later tag end can still use it.
        if (name.length() != 0) {
            String newCharset = null;

            if (mode != 1) {
                newCharset = CodePages.getCharset(mode);
            }
            // Falls back to the tokenizer's charset when mode is 1 or CodePages gives no charset
            // for it.
            if (newCharset == null) {
                newCharset = context.charsetName;
            }

            context.lookup.put(new Integer(pendingIndex), new FontTag(
                    context, name, newCharset));
            pendingIndex = -1;
        }
    }
}
