/*
 * Gathers recoverable SAX parse errors into one log instead of stopping the parse, then reports
 * the whole log as a single IOException. Each error call adds one entry with its position and
 * message. throwIfErrors throws only if at least one error was recorded.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class ErrorCollectingHandler extends DefaultHandler {
   /**
    * Stays null until the first error, which is how throwIfErrors tells a clean parse from a
    * failed one.
    */
   StringBuffer errorLog;
   private static final String[] labels;
   static {
      labels = new String[] {
         decode(""),
         decode(""),
         decode("")
      };
   }

   /** XORs each character with a rotating five-value key. */
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 91;
               break;
            case 1:
               key = 103;
               break;
            case 2:
               key = 75;
               break;
            case 3:
               key = 4;
               break;
            default:
               key = 19;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   private ErrorCollectingHandler() {}

   /**
    * The owning reader is accepted but not stored.
    */
   ErrorCollectingHandler(XmlReader owner) {
      this();
   }

   public void error(SAXParseException exception) throws SAXException {
      if (!RichContentWriter.verbose) {
         // The first error creates the log, and each later error is preceded by a newline, so
         // every error sits on its own line.
         if (errorLog == null) {
            errorLog = new StringBuffer();
         } else {
            errorLog.append("\n");
         }
      }
      // Each entry places the three labels around the line number, the column number and the
      // message, in that order.
      String thisError = labels[0] +
         exception.getLineNumber() +
         labels[1] +
         exception.getColumnNumber() +
         labels[2] +
         exception.getMessage();
      errorLog.append(thisError);
   }

   void throwIfErrors() throws IOException {
      if (errorLog != null) {
         throw new IOException(errorLog.toString());
      }
   }
}
