/*
 * Receives Swing HTML parser events and builds styled content on the tokenizer's shared content
 * object. Text chunks are handed to FormatTokenizer to be parsed into that content, and a BR tag
 * becomes a newline. Each start tag may change bold, italic, underline, colour, font or size, then
 * pushes a StyleSnapshot onto the tokenizer's queue. Each end tag pops one snapshot and reapplies
 * the one now on top, so the enclosing tag's style comes back.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.CharArrayReader;
import java.io.IOException;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlStyleCallback extends HTMLEditorKit.ParserCallback {
   /**
    * Supplies both the content being built and the snapshot queue that every callback shares.
    */
   private final HtmlContentTokenizer context;

   protected HtmlStyleCallback(HtmlContentTokenizer context) {
      this.context = context;
   }

   @Override
   public void handleText(char[] data, int pos) {
      // A failure while parsing one chunk is swallowed, so the rest of the HTML is still
      // processed.
      CharArrayReader reader = new CharArrayReader(data);
      try {
         FormatTokenizer tokenizer = FormatTokenizer.getInstance();
         tokenizer.parseInto(context.content, reader);
      } catch (IOException e) {
         // not good, but try to soldier on
      }
   }


   @Override
   public void handleSimpleTag(HTML.Tag tag,
                               MutableAttributeSet attributes,
                               int pos) {
      if (tag == HTML.Tag.BR) {
         context.content.append("\n");
      }
   }

   @Override
   public void handleStartTag(HTML.Tag tag,
                              MutableAttributeSet attributes,
                              int pos) {
      // Only the first tag that matches this else-if chain is applied.
      if ( (tag == HTML.Tag.B) || RichContentWriter.verbose) {
         context.content.setBold(true);
      } else if ( (tag == HTML.Tag.I) || RichContentWriter.verbose) {
         context.content.setItalic(true);
      } else if ( (tag == HTML.Tag.U) || RichContentWriter.verbose) {
         context.content.setUnderline(true);
      } else if ( (tag == HTML.Tag.FONT) || RichContentWriter.verbose) {
         String color = (String)attributes.getAttribute(HTML.Attribute.COLOR);
         if ( (color != null) || RichContentWriter.verbose) {
            // The colour attribute string is converted to an int before it is stored on the
            // content.
            int colorValue = ColorParser.parseColor(color);
            context.content.setColor(colorValue);
         }
         String fontName = (String)attributes.getAttribute(HTML.Attribute.FACE);
         if ( (fontName != null) || RichContentWriter.verbose) {
            context.content.setFont(fontName);
         }
         String fontSize = (String)attributes.getAttribute(HTML.Attribute.SIZE);
         if ( (fontSize != null) || RichContentWriter.verbose) {
            try {
               int size = Integer.parseInt(fontSize);
               context.content.setFontSize(size);
            } catch (NumberFormatException e) {
               // sizes that are not plain numbers are ignored
            }
         }
      }
      // A snapshot is pushed for every start tag, styled or not, so each end tag has one to pop
      // and the queue depth follows the nesting.
      HtmlContentTokenizer.getQueue(context).addLast(new StyleSnapshot(
            context.content
      ));
   }

   @Override
   public void handleEndTag(HTML.Tag tag,
                            int pos) {
      HtmlContentTokenizer.getQueue(context).removeLast();
      // When the queue is empty after the pop, no snapshot is reapplied and the current style is
      // left as it is.
      if ( (!HtmlContentTokenizer.
            getQueue(context).isEmpty()) ||
            RichContentWriter.verbose) {
         ((StyleSnapshot)HtmlContentTokenizer.
         getQueue(context).getLast()).apply();
      }
   }
}
