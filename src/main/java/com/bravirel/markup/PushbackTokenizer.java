/*
 * Wraps a StringTokenizer so that the last token read can be read again. Each read stores its
 * token in pushedToken; pushBack only raises a flag, and the next read returns the stored token
 * instead of advancing. One level is kept: pushing back twice still yields the token once.
 */
package com.bravirel.markup;

import java.util.StringTokenizer;

public class PushbackTokenizer {
  protected StringTokenizer tokenizer;
  protected String delimiters = defaultDelimiters;
  protected boolean returnDelims = false;
  protected boolean pushedBack = false;
  protected Object pushedToken = null;

  private static final String defaultDelimiters = "".intern();

  public PushbackTokenizer(String input) {
    tokenizer = new StringTokenizer(input);
  }

  public PushbackTokenizer(String input, String delimiters) {
    tokenizer = new StringTokenizer(input, delimiters);
    this.delimiters = delimiters;
  }

  public PushbackTokenizer(String input, String delimiters, boolean returnDelims) {
    tokenizer = new StringTokenizer(input, delimiters, returnDelims);
    this.delimiters = delimiters;
    this.returnDelims = returnDelims;
  }

  public int countTokens() {
    int count = tokenizer.countTokens();
    // The pushed-back token is not in the tokenizer's own count, so it is added; for "a b c" after
    // reading and pushing back "a", 2 + 1 = 3.
    if (pushedBack)
      ++count;
    return count;
  }

  public boolean hasMoreElements() {
    return pushedBack || tokenizer.hasMoreElements();
  }

  public boolean hasMoreTokens() {
    return pushedBack || tokenizer.hasMoreTokens();
  }

  public Object nextElement() {
    if (pushedBack) {
      pushedBack = false;
      return pushedToken;
    } else
      return (pushedToken=tokenizer.nextElement());
  }

  public String nextToken() {
    if (pushedBack) {
      pushedBack = false;
      return (String)pushedToken;
    } else
      return (String)(pushedToken=tokenizer.nextToken());
  }

  public String nextTokenDelim(String delimiters) {
    if (pushedBack) {
      pushedBack = false;
      // Re-tokenize the pushed-back token together with the rest of the input, taken whole with its delimiters, using the new delimiters
      StringBuffer tokenBuffer = new StringBuffer((String)pushedToken);

      while (tokenizer.hasMoreTokens())
        tokenBuffer.append(tokenizer.nextToken(""));

      // The rebuilt tokenizer keeps the new delimiters for later nextToken calls and keeps the
      // returnDelims setting given at construction.
      tokenizer = new StringTokenizer(tokenBuffer.toString(), delimiters, returnDelims);

      return (String)(pushedToken=tokenizer.nextToken());
    }

    return (String)(pushedToken=tokenizer.nextToken(delimiters));
  }

  public void pushBack() {
    // Before any token has been read there is nothing to give back, so the call has no effect.
    if (pushedToken != null) {
      pushedBack = true;
    }
  }
}
