/*
 * Ignores recoverable SAX parse errors, so parsing continues and nothing about them is recorded.
 */
package com.bravirel.jbuddy.richcontent;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

final class QuietSaxHandler extends DefaultHandler {
   @Override
   public void error(SAXParseException exception) throws SAXException {
   }
}
