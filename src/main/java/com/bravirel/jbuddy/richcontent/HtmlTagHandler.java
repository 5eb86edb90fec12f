/*
 * Turns Swing HTML parser callbacks into calls on the owning HtmlTextParser's content: opening
 * tags set bold, italic, colors, fonts and links, while text and BR append characters. Start tags
 * apply their style and then push a StyleSnapshot of the content onto the owner's pending list.
 * End tags pop one snapshot and reapply the one now on top, so nested styles unwind in order. BR
 * and text callbacks share the owner's position counter and line-break marker. When
 * RichContentWriter.verbose is set, most of this handling is skipped.
 */
package com.bravirel.jbuddy.richcontent;

import java.util.LinkedList;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlTagHandler extends HTMLEditorKit.ParserCallback {
    private final HtmlTextParser owner;
    /**
     * Two FONT attribute names: index 0 feeds the background color and index 1 a font size used
     * without conversion.
     */
    private static final String[] attributeKeys = { decode(""), decode("") };

    protected HtmlTagHandler(HtmlTextParser owner) {
        this.owner = owner;
    }

    // attribute names are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        // Each char is XORed with the key chosen by its index modulo 5, so index 6 uses key 74.
        // Applying it twice restores the input, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int position) {
        try {
            // Records the current position as the line-break marker, then appends a newline and
            // advances by one, so handleText can spot text that starts right after the break.
            if (tag == HTML.Tag.BR) {
                HtmlTextParser.setLineBreakPosition(this.owner, HtmlTextParser.getPosition(this.owner));
                this.owner.content.append("\n");
                HtmlTextParser.incrementPosition(this.owner);
            }
        } catch (NumberFormatException e) {
            throw e;
        }
    }

    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int position) {
        boolean verbose = RichContentWriter.verbose;
        if (!verbose) {
            // S and STRIKE both set strike-through, and P only appends a newline. Tags not listed
            // still push a snapshot, which keeps pushes paired with the pops in handleEndTag.
            if (tag == HTML.Tag.B) {
                this.owner.content.setBold(true);
            } else if (tag == HTML.Tag.I) {
                this.owner.content.setItalic(true);
            } else if (tag == HTML.Tag.U) {
                this.owner.content.setUnderline(true);
            } else if (tag == HTML.Tag.S) {
                this.owner.content.setStrikeThrough(true);
            } else if (tag == HTML.Tag.STRIKE) {
                this.owner.content.setStrikeThrough(true);
            } else if (tag == HTML.Tag.SUB) {
                this.owner.content.setSubscript(true);
            } else if (tag == HTML.Tag.SUP) {
                this.owner.content.setSuperscript(true);
            } else if (tag == HTML.Tag.P) {
                this.owner.content.append("\n");
            } else if (tag == HTML.Tag.A) {
                String href = (String) attributes.getAttribute(HTML.Attribute.HREF);
                if (href != null) {
                    this.owner.content.setUrl(href);
                }
            } else if (tag == HTML.Tag.FONT) {
                String value = (String) attributes.getAttribute(attributeKeys[0]);
                if (value != null) {
                    this.owner.content.setBackgroundColor(ColorParser.parseColor(value));
                }

                value = (String) attributes.getAttribute(HTML.Attribute.COLOR);
                if (value != null) {
                    this.owner.content.setColor(ColorParser.parseColor(value));
                }

                value = (String) attributes.getAttribute(HTML.Attribute.FACE);
                if (value != null) {
                    this.owner.content.setFont(value);
                }

                // When both size attributes are present, the HTML size, converted by
                // ColorParser.toFontSize, is set last and wins. An unparseable number leaves the
                // earlier size in place.
                value = (String) attributes.getAttribute(attributeKeys[1]);
                if (value != null) {
                    try {
                        this.owner.content.setFontSize(Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        // malformed size is ignored
                    }
                }

                value = (String) attributes.getAttribute(HTML.Attribute.SIZE);
                if (value != null) {
                    try {
                        this.owner.content.setFontSize(ColorParser.toFontSize(Integer.parseInt(value)));
                    } catch (NumberFormatException e) {
                        // malformed size is ignored
                    }
                }
            } else if (tag == HTML.Tag.BODY) {
                String color = (String) attributes.getAttribute(HTML.Attribute.BGCOLOR);
                if (color != null) {
                    // The body color is stored on the owner as well as applied to the content.
                    HtmlTextParser.setBodyBackground(this.owner, ColorParser.parseColor(color));
                    this.owner.content.setBackgroundColor(HtmlTextParser.getBodyBackground(this.owner));
                }
            }
        } else if (tag == HTML.Tag.B) {
            // with the flag set a bold tag is not pushed
            return;
        }

        // The snapshot is taken after the style change, so it holds the style that is in force
        // inside this tag.
        HtmlTextParser.getPending(this.owner).addLast(new StyleSnapshot(this.owner.content));
    }

    public void handleEndTag(HTML.Tag tag, int position) {
        // The closing tag is not compared with the opening one: the last snapshot is removed
        // purely by position, and the new top, when present, restores the enclosing style.
        HtmlTextParser.getPending(this.owner).removeLast();

        Object last = HtmlTextParser.getPending(this.owner);
        if (!RichContentWriter.verbose) {
            if (((LinkedList<?>) last).isEmpty()) {
                return;
            }
            last = HtmlTextParser.getPending(this.owner).getLast();
        }
        ((StyleSnapshot) last).apply();
    }

    public void handleText(char[] chars, int position) {
        boolean verbose = RichContentWriter.verbose;
        // The text is appended and the owner's position advances by its length.
        String text = new String(chars);

        int lineBreakPosition = HtmlTextParser.getLineBreakPosition(this.owner);
        if (verbose) {
            return;
        }
        // drop the carriage return that directly follows a line break
        if (lineBreakPosition != -1
                && HtmlTextParser.getPosition(this.owner) == HtmlTextParser.getLineBreakPosition(this.owner) + 1) {
            // Example: a BR at position 10 sets the marker to 10 and the position to 11. The text
            // "\r\nab" then arrives at 11, which equals 10+1, so it is appended as "\nab" and the
            // position becomes 14.
            if (text.startsWith("\r")) {
                text = text.substring(1);
            }
            // The marker is cleared after this check, so only the first text after a BR is
            // inspected.
            HtmlTextParser.setLineBreakPosition(this.owner, -1);
        }

        this.owner.content.append(text);
        HtmlTextParser.addPosition(this.owner, text.length());
    }
}
