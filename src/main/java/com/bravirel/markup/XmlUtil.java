package com.bravirel.markup;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {

    /** @return the first element of the name below the node, depth first, or null */
    public static Element findChild(Node parent, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && name.equals(child.getNodeName())) {
                return (Element) child;
            }
            Element found = findChild(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** @return the text of the node, trimmed */
    public static String getText(Node node) {
        return node.getTextContent().trim();
    }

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
