/*
 * Splits text into tag-delimited pieces and reports, one per closing tag, the text gathered before
 * it with the innermost open tag's name. setInput resets all scanning state and must precede
 * advance, a three-state machine: state 0 gathers text, state 1 classifies a tag name, state 2
 * awaits the tag's end. An empty tokens set accepts every name.
 */
package com.bravirel.net2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

public class TagTokenizer {
  // Settings
  protected Set tokens;

  // Current file status
  protected String content;
  protected String tagName;

  // Temporary variables
  private boolean done;
  private Stack openTags;
  private StringBuffer buffer;
  private StringBuffer pending;
  private boolean closingTag;
  private int state;
  private boolean matched;
  private StringTokenizer tokenizer;
  
  /**
   * strings[0] is the tokenizer's delimiter set; strings[1] to strings[4] are the patterns
   * normalize passes to BuildFlags.replace.
   */
  private static final String[] strings;

  // string constants are stored encoded and decoded at class load
  static {
    strings = new String[] {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
    };
  }

  /**
   * Each character is XORed with one of five keys chosen by its position modulo 5, so the output
   * has the input's length.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 90;
        break;
      case 1:
        key = 107;
        break;
      case 2:
        key = 75;
        break;
      case 3:
        key = 61;
        break;
      default:
        key = 89;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static String normalize(String input) {
    input = BuildFlags.replace(input, strings[4], "");
    input = BuildFlags.replace(input, strings[3], "");
    input = BuildFlags.replace(input, strings[1], "");
    input = BuildFlags.replace(input, strings[2], "");
    return input;
  }

  /**
   * Create a TagTokenizer with no tokens selected
   */
  public TagTokenizer() {
    this(new HashSet());
  }

  /**
   * Create a TagTokenizer with the tokens specified.
   */
  public TagTokenizer(String[] tags) {
    this(new HashSet());
    tokens.addAll(Arrays.asList(tags));
  }

  /**
   * Create a TagTokenizer with the tokens specified.
   */
  public TagTokenizer(Set tags) {
    // The set is stored, not copied, so later changes to it by the caller or through addTokens
    // alter matching.
    tokens = tags;
  }

  public synchronized void addTokens(String[] tags) {
    int i = 0;
    do {
      if (i >= tags.length)
        break;
      tokens.add(tags[i]);
      i++;
    } while (true);
  }

  public synchronized void setInput(String input) throws Exception {
    openTags = new Stack();
    buffer = new StringBuffer();
    matched = false;
    closingTag = false;
    pending = new StringBuffer();
    tokenizer = new StringTokenizer(input, strings[0], true);
    done = false;
    state = 0;
  }

  public synchronized boolean advance() throws Exception {
    if (tokenizer == null)
      return false;
    // A reported closing tag returns true mid-loop; the next call resumes from the saved state and
    // tokenizer position.
    while (tokenizer.hasMoreTokens() && !done) {
      String tok = tokenizer.nextToken();
      switch (state) {
      case 0:
        if (tok.equals("")) {
          state = 1;
          pending = new StringBuffer("");
        } else {
          buffer.append(tok);
        }
        break;

      case 1:
        matched = false;
        closingTag = false;
        // A closing name is looked up in tokens without its first character.
        if (tok.startsWith("")) {
          if (tokens.isEmpty() || tokens.contains(tok.substring(1)))
            closingTag = true;
        } else if (tokens.isEmpty() || tokens.contains(tok)) {
          matched = true;
        }
        if (matched) {
          state = 2;
          openTags.push(tok);
          // pending keeps the tag text read so far so it can go back into buffer if the tag does
          // not complete.
          pending.append(tok);
        } else if (closingTag) {
          state = 2;
          // With no open tag, the closing tag is dropped and nothing is reported.
          if (!openTags.empty()) {
            // The most recently opened name is popped and reported in upper case; the closing
            // token's own name is not compared with it.
            tagName = (String)openTags.pop();
            tagName = tagName.toUpperCase();
            // content is the text buffered since the last reported closing tag or setInput.
            content = buffer.toString();
            buffer = new StringBuffer();
            return true;
          }
        } else {
          state = 0;
          buffer.append(pending.toString());
          buffer.append(tok);
        }
        break;

      case 2:
        if (tok.equals("")) {
          state = 0;
        } else {
          // The tag did not end where expected, so its push is undone and its text returns to the
          // content.
          if (matched)
            openTags.pop();
          state = 0;
          buffer.append(pending.toString());
          buffer.append(tok);
        }
        break;

      default:
        break;
      }
    }
    return false;
  }

  public synchronized String getTagName() {
    return tagName;
  }

  public synchronized String getCleanContent() {
    return normalize(content);
  }

  public synchronized String getContent() {
    return content;
  }

  public Object clone() {
    // The copy shares this tokens set but starts with no input.
    return new TagTokenizer(tokens);
  }
}
