package com.bravirel.jbuddy.richcontent;

import java.util.LinkedList;

/**
 * Builds rich content from the elements of its markup: {@code b}, {@code i},
 * {@code u}, {@code s}, {@code sub}, {@code sup}, {@code a href},
 * {@code font color bgcolor face size} (size in points) and {@code br}.
 * Each element's formatting ends with the element; other elements are ignored.
 */
class Config {
    private final RichContent content;
    private final LinkedList styles = new LinkedList();

    Config(RichContent content) {
        this.content = content;
    }

    void startElement(String name, AttributeSource attributes) {
        styles.addLast(new StyleSnapshot(content));
        name = name.toLowerCase();
        if (name.equals("b")) {
            content.setBold(true);
        } else if (name.equals("i")) {
            content.setItalic(true);
        } else if (name.equals("u")) {
            content.setUnderline(true);
        } else if (name.equals("s")) {
            content.setStrikeThrough(true);
        } else if (name.equals("sub")) {
            content.setSubscript(true);
        } else if (name.equals("sup")) {
            content.setSuperscript(true);
        } else if (name.equals("a")) {
            content.setUrl(attributes.getAttribute("href"));
        } else if (name.equals("br")) {
            content.append("\n");
        } else if (name.equals("font")) {
            String value = attributes.getAttribute("color");
            if (value.length() > 0) {
                content.setColor(ColorParser.parseColor(value));
            }
            value = attributes.getAttribute("bgcolor");
            if (value.length() > 0) {
                content.setBackgroundColor(ColorParser.parseColor(value));
            }
            value = attributes.getAttribute("face");
            if (value.length() > 0) {
                content.setFont(value);
            }
            value = attributes.getAttribute("size");
            if (value.length() > 0) {
                try {
                    content.setFontSize(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    // a size that is no number is ignored
                }
            }
        }
    }

    void text(String text) {
        content.append(text);
    }

    void endElement(String name) {
        if (!styles.isEmpty()) {
            ((StyleSnapshot) styles.removeLast()).apply();
        }
    }
}
