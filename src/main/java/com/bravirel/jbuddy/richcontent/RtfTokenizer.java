/*
 * Turns a stream of RTF-style markup into calls on content handlers, reading one character at a
 * time from a one-character PushbackReader. A backslash starts a control word or escape, braces
 * open and close groups, and other characters are buffered as text. Buffered text is flushed to
 * the current state's handler before each control word and group boundary. Each group works on a
 * clone of its parent's ParseState, and the parent is restored from a stack when the group closes.
 * reset must run before parse, and one shared instance holds all of this state between runs.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class RtfTokenizer extends ContentParser {
  /**
   * Lazily created by getInstance and reused for every parse.
   */
  static private RtfTokenizer instance;

  // state members
  protected PushbackReader reader;
  protected StringBuffer text = new StringBuffer();
  protected Sink handler = new Sink(this);
  protected String charsetName;
  protected Map entries = new HashMap();
  protected Map lookup = new HashMap();
  protected int count = 0;
  /**
   * Counts open braces; it is zero before the first '{', and parse stops once it returns to zero.
   */
  protected int groupDepth;
  /**
   * Number of following characters, hex escapes or control words to drop, set from state.value
   * after a numeric word with an empty name and cleared at each brace.
   */
  protected int skipCount;
  protected ParseState state;
  protected Stack stateStack = new Stack();
  /**
   * Type of the previous token, so a control word can tell whether it directly follows "\*".
   */
  protected int tokenType;
  /**
   * While true, plain characters and hex escapes are not buffered; the next control word, "\*" or
   * brace clears it.
   */
  protected boolean pending;

  private char currentChar;

  // reads tokens until the end of the input
  protected void parse() throws IOException {
    while (true) {
      currentChar = (char) reader.read();
      if (currentChar == '\uffff') {
        flushText();
        return;
      }

      int type;

      if (currentChar == '\\') {
        type = readTokenType();
      }
      else if (currentChar == '{') {
        type = TYPE_GROUP_OPEN;
        openGroup();
      }
      else if (currentChar == '}') {
        type = TYPE_GROUP_CLOSE;
        closeGroup();
        if (groupDepth == 0) {
          return; // what follows the outermost group is not read
        }
      }
      else {
        type = TYPE_BINARY;
        if (!pending) {
          emitChar();
        }
      }
      // Stored after the token is handled, so the next control word still sees the token before
      // it.
      tokenType = type;
    }
  }

  /**
   * The buffer is emptied even when no handler is set, so such text is dropped rather than carried
   * into the next handler.
   */
  protected void flushText() throws IOException {
    if (text.length() > 0) {
      String value = text.toString();
      text.setLength(0);

      ContentHandler entry = state.contentHandler;
      if (entry != null) {
        entry.onTagEnd(value);
      }
    }
  }

  private int readTokenType() throws IOException {
    flushText();
    currentChar = (char) reader.read();

    if (currentChar == '\uffff') {
      throw new EOFException(strings[8]);
    }
    else if (Character.isLetter(currentChar)) {
      readControlWord();
      return TYPE_CONTROL;
    }
    else {
      return readSpecial();
    }
  }

  private void readControlWord() throws IOException {
    pending = false;

    StringBuffer buffer = new StringBuffer(32);

    // At most 32 letters are accepted; a 33rd letter raises an IOException.
    while (Character.isLetter(currentChar)) {
      if (buffer.length() == 32) {
        throw new IOException(strings[7]);
      }
      buffer.append(currentChar);
      currentChar = (char) reader.read();
    }

    String name = buffer.toString();

    // A digit or '-' right after the letters starts a numeric parameter; anything else means the
    // word has none.
    if (currentChar != '-' && !Character.isDigit(currentChar)) {
      // NOTE: we've over-read by one, which must be pushed
      // back, unless the delimiter was a space
      if (currentChar != ' ') {
        reader.unread(currentChar);
      }

      if (skipCount > 0) {
        skipCount--;
        return;
      }

      flushText();

      // At depth 2 these two words replace the group's handler and are not passed on.
      if (name.equals(strings[3]) && groupDepth == 2) {
        state.contentHandler = new GroupHandler(this);
        return;
      }

      if (name.equals(strings[6]) && groupDepth == 2) {
        state.contentHandler = new ControlHandler(this);
        return;
      }

      ContentHandler entry = state.contentHandler;

      if (entry == null) {
        return;
      }

      boolean converted = entry.onTagStart(name);

      // an unhandled word after "\*" makes the rest of the group ignored
      if (!converted && tokenType == TYPE_HEX) {
        pending = true;
      }
      return;
    }

    // the parameter keeps its leading minus sign
    buffer.setLength(0);
    // For "\fs-24 " the name is "fs" and the buffer becomes "-24", giving -24, and the trailing
    // space is consumed.
    buffer.append(currentChar);
    currentChar = (char) reader.read();

    while (Character.isDigit(currentChar)) {
      buffer.append(currentChar);
      currentChar = (char) reader.read();
    }

    if (currentChar != ' ') {
      reader.unread(currentChar);
    }

    if (skipCount > 0) {
      skipCount--;
      return;
    }

    try {
      // A lone "-" with no digits fails here and is reported as an IOException.
      int value = Integer.parseInt(buffer.toString());

      if (name.equals("")) {
        text.append((char) value);
        skipCount = state.value;
        return;
      }

      if (name.equals(strings[5])) {
        // A negative parameter leaves the earlier state.value in place.
        if (value >= 0) {
          state.value = value;
        }
        return;
      }

      if (name.equals(strings[2]) && groupDepth == 1) {
        // Set only at depth 1; the tokenizer-level copy seeds the root state if a new one is built
        // later.
        charsetName = CodePages.getCharsetName(value);
        state.charsetName = charsetName;
        return;
      }

      flushText();

      ContentHandler entry = state.contentHandler;

      if (entry == null) {
        return;
      }

      boolean converted = entry.onAttribute(name, value);

      if (!converted && tokenType == TYPE_HEX) {
        pending = true;
      }
    }
    catch (NumberFormatException exception) {
      throw new IOException(strings[4]);
    }
  }

  private int readSpecial() throws IOException {
    
    if (currentChar == '*') {
      pending = false;
      return TYPE_HEX;
    }
    else if (currentChar == '\'') {
      char[] hex = new char[2];
      reader.read(hex);
      if (skipCount > 0) {
        skipCount--; // an escaped byte counts as one character to skip
      }
      else if (!pending) {
      try {
          byte code = (byte) Integer.parseInt(new String(hex), 16);
          // The two hex digits form one byte decoded in the group's charset; for example "\'41"
          // gives byte 0x41.
          text.append(new String(new byte[]{code}, state.charsetName));
      }
      catch (NumberFormatException exception) {
        // a malformed hex escape is dropped
      }
      }
        return TYPE_BINARY;        
    }

    // Any other escaped symbol goes straight to the handler's onChar, bypassing the text buffer,
    // which readTokenType has already flushed.
    ContentHandler entry = state.contentHandler;

    if (entry != null) {
      entry.onChar(currentChar);
    }
    return TYPE_TEXT;
  }

  private void openGroup() throws IOException {
    pending = false;

    flushText();

    skipCount = 0;

    if (state == null) {
      state = new ParseState(this);
      state.contentHandler = handler;
      state.charsetName = charsetName;
    }
    else {
      // The parent is pushed and a clone becomes current, and closeGroup pops the parent back.
      state.reset();
      stateStack.push(state);
      state = (ParseState) state.clone();
    }

    groupDepth++;
  }

  private void closeGroup() throws IOException {
    pending = false;
    flushText();

    if (groupDepth == 0) {
      throw new IOException(strings[1]);
    }

    skipCount = 0;

    // Closing the outermost group leaves state null, and parse returns right after because depth
    // is then zero.
    state = stateStack.isEmpty() ? null : (ParseState) stateStack.pop();

    if (state != null) {
      state.finish();
    }

    groupDepth--;
  }

  private void emitChar() throws IOException {
    if (skipCount > 0) {
      skipCount--;
      return;
    }

    int code = currentChar;

    // Carriage returns and line feeds in plain text are dropped.
    if (code == '\r') {
      return;
    }

    if (code == '\n') {
      return;
    }

    // A character above 127 is kept as is when the charset matches strings[0] and it fits in one
    // byte. Otherwise it is encoded, and a single-byte result is stored as its unsigned value 0 to
    // 255.
    if (code > 127) {
      if (state.charsetName.equals(strings[0]) && currentChar <= '\u00ff') {
        text.append(currentChar);
        return;
      }

      // map the character to its single-byte value in the current charset
      byte[] value = new String(new char[]{currentChar}).getBytes(state.charsetName);

      if (value.length == 1) {
        text.append((char) (value[0] & 255));
      }
      else {
        text.append(currentChar);
      }
    }
    else {
      text.append(currentChar);
    }
  }

  /**
   * Synchronized, so concurrent first calls still create only one instance.
   */
  public static synchronized RtfTokenizer getInstance() {
  if (instance == null){
    instance = new RtfTokenizer();}
  return instance;  
  }

  private RtfTokenizer() {
  }

  protected void reset() {
    super.reset();
    // A pushback size of 1 allows exactly one unread between reads, which is all the control-word
    // scanner uses.
    reader = new PushbackReader(input, 1);
    text.setLength(0);
    charsetName = strings[0];
    groupDepth = 0;
    skipCount = 0;
    entries.clear();
    lookup.clear();
    count = 0;
    state = null;
    stateStack.clear();
    tokenType = TYPE_NONE;
    pending = false;
  }
  
  /**
   * Token type codes stored in tokenType; TYPE_HEX marks the "\*" escape.
   */
  private static final int TYPE_NONE = 0;
  private static final int TYPE_GROUP_OPEN = 1;
  private static final int TYPE_CONTROL = 2;
  private static final int TYPE_TEXT = 3;
  private static final int TYPE_HEX = 4;
  private static final int TYPE_BINARY = 5;
  private static final int TYPE_GROUP_CLOSE = 6;

  private static final boolean DEBUG = false;

  private static final String[] strings;

  /**
   * Indices 1, 4, 7 and 8 serve as exception messages, and the others are compared with
   * control-word and charset names.
   */
  static
  {
    String[] strings_temp = new String[9];
    String s_temp = "".intern();
    strings_temp[0] = s_temp;
    s_temp = "".intern();
    strings_temp[1] = s_temp;
    s_temp = "".intern();
    strings_temp[2] = s_temp;
    s_temp = "".intern();
    strings_temp[3] = s_temp;
    s_temp = "".intern();
    strings_temp[4] = s_temp;
    s_temp = "".intern();
    strings_temp[5] = s_temp;
    s_temp = "".intern();
    strings_temp[6] = s_temp;
    s_temp = "".intern();
    strings_temp[7] = s_temp;
    s_temp = "".intern();
    strings_temp[8] = s_temp;
    strings = strings_temp;
  }
}
