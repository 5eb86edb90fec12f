/*
 * Builds XML text in a buffer through chained calls that each return the writer. Attributes
 * collected by attribute() wait for the next openTag, which writes them with escaped values and
 * then discards them. state records whether the last start tag is still unfinished, so its ">" is
 * written only when text or a child follows. That lets closeTag choose between finishing an empty
 * tag and writing a full end tag. openTags is the stack of element names that closeTag pops, and
 * toString returns everything written so far.
 */
package com.bravirel.markup;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * {@code XmlWriter} is a tool for writing plain-text xml.
 * Attribute values are escaped when written; text is written as given.
 */
public class XmlWriter {

    /**
     * Holds the values by key; the output order comes from attributeOrder, not from this map.
     */
    private Map attributes = new TreeMap();
    private List attributeOrder = new LinkedList();
    private LinkedList openTags = new LinkedList();
    /**
     * Only the value 1 is ever tested; it means the start tag just written has not been finished
     * yet.
     */
    private int state = -1; //-1=uninitialized, 1=openTag, 2=text, 3=closeTag, 4=closeAll
    private StringBuffer out = new StringBuffer();
            
    public XmlWriter attribute(String key, String value) {
        // Setting a key again moves it to the end: setting a, then b, then a writes b first, then
        // a with its newer value.
        if (attributes.containsKey(key)) {
            attributeOrder.remove(key);
        }
        attributes.put(key, value);
        attributeOrder.add(key);
        return this;
    }

    public XmlWriter attribute(String key, boolean value) {
        return attribute(key, String.valueOf(value));
    }

    public XmlWriter attribute(String key, int value) {
        return attribute(key, String.valueOf(value));
    }

    public XmlWriter attribute(String key, long value) {
        return attribute(key, String.valueOf(value));
    }

    public XmlWriter openTag(String element) {
        // Finishes the parent's start tag so the new element nests inside it.
        if (state == 1) {
            out.append(">");
        }
        out.append("<").append(element);
        Iterator keys = attributeOrder.iterator();
        String key, value;
        while(keys.hasNext()) {
            key = (String)keys.next();
            value = XmlUtil.escape((String)attributes.get(key));
            // Only the value is escaped; the key is written exactly as given.
            out.append(" ").append(key).append(strings[0]).append(value).append("\"");
        }

        // Pending attributes belong to this one tag only.
        attributes.clear();
        attributeOrder.clear();

        openTags.addLast(element);
        state = 1;
        return this;
    }

    public XmlWriter text(String data) {
        if (state == 1) {
            out.append(">");
        }
        // A null writes nothing, but it still finishes the start tag and sets state 2.
        out.append(data == null ? "" : data);
        state = 2;
        return this;
    }

    public XmlWriter text(boolean value) {
        return text(String.valueOf(value));
    }

    public XmlWriter text(int value) {
        return text(String.valueOf(value));
    }

    public XmlWriter text(long value) {
        return text(String.valueOf(value));
    }

    public XmlWriter closeTag() {
        // closeTag calls beyond the number of open elements are ignored.
        if (openTags.isEmpty()) {
            return this;
        }

        String tag = (String)openTags.removeLast();

        // If nothing was written since the start tag, the tag is finished in place without
        // repeating the name; otherwise a separate end tag with the name is written.
        if (state == 1) {
            out.append(strings[2]);
        } else {
            out.append(strings[1]).append(tag).append(">");
        }
        state = 3;
        return this;
    }

    public XmlWriter closeAll() {
        while (!openTags.isEmpty()) {
            closeTag();
        }
        state = 4;
        return this;
    }

    /**
     * Uses any pending attributes, and always takes closeTag's state-1 branch.
     */
    public XmlWriter leafElement(String element) {
        openTag(element);
        closeTag();
        return this;
    }

    /**
     * Because text runs in between, the element always gets a separate end tag, even when data is
     * null or empty.
     */
    public XmlWriter textElement(String element, String data) {
        openTag(element);
        text(data);
        closeTag();
        return this;
    }
    
    public XmlWriter textElement(String element, boolean value) {
        return textElement(element, String.valueOf(value));
    }

    public XmlWriter textElement(String element, int value) {
        return textElement(element, String.valueOf(value));
    }

    public XmlWriter textElement(String element, long value) {
        return textElement(element, String.valueOf(value));
    }

    public String toString() {
        return out.toString();
    }

    //strings are stored encoded and decoded when the class loads
    private static final String[] strings =
    {
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Each character is XORed with one of five keys, chosen by its position mod 5, and the result
     * is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
