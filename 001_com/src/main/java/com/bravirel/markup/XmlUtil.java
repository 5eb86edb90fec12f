package com.bravirel.markup;

public class XmlUtil {

    /**
     * Escapes the characters that may not stand as they are in XML text or
     * attribute values.
     */
    public static String escape(String text) {
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                buffer.append("&amp;");
                break;
            case '<':
                buffer.append("&lt;");
                break;
            case '>':
                buffer.append("&gt;");
                break;
            case '"':
                buffer.append("&quot;");
                break;
            case '\'':
                buffer.append("&apos;");
                break;
            default:
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
