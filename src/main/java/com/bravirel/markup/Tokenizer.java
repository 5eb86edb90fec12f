package com.bravirel.markup;

import com.bravirel.net2.BuildFlags;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

public class Tokenizer {

    public synchronized void setInput(String input) throws Exception {
        stack = new Stack();
        outputBuffer = new StringBuffer();
        inBlock = false;
        pendingEnd = false;
        tagBuffer = new StringBuffer();
        tokenizer = new StringTokenizer(input, strings[4], true);
        eof = false;
        state = 0;
    }

    public synchronized boolean advance() throws Exception {
        /* NOTE:

        This rolls up the text found between tags into an output
        buffer. It returns true each time an end tag closes an open
        tag, and false once the tokens run out.

        */

        // if there's nothing in the tokenizer, then return false
        if (tokenizer == null)
            return false;

        // process the stuff while there is something to process
        while (true) {
            if (!tokenizer.hasMoreTokens()) {
                return false;
            } else {
                if (eof) {
                    return false;
                }
            }

            // get the next token
            String token = tokenizer.nextToken();

            switch (state) {
                case 0:
                    if (token.equals("")) {
                        // enter the candidate tag state
                        state = 1;
                        tagBuffer = new StringBuffer("");
                    } else {
                        // plain text goes to the output buffer
                        outputBuffer.append(token);
                    }
                    break;

                case 1:
                    // A known opening tag is stacked; a known closing tag
                    // pops the stack and hands out the collected text.
                    // Anything else is flushed to the output buffer.
                    inBlock = false;
                    pendingEnd = false;
                    if (token.startsWith("")) {
                        if (keywords.isEmpty() || keywords.contains(token.substring(1))) {
                            pendingEnd = true;
                        }
                    } else {
                        inBlock = keywords.isEmpty() || keywords.contains(token);
                    }

                    if (inBlock) {
                        state = 2;
                        stack.push(token);
                        tagBuffer.append(token);
                    } else if (pendingEnd) {
                        state = 2;
                        if (!stack.empty()) {
                            tag = (String) stack.pop();
                            tag = tag.toUpperCase();
                            text = outputBuffer.toString();
                            outputBuffer = new StringBuffer();
                            return true;
                        }
                    } else {
                        // back to the sequence state
                        state = 0;
                        // flush candidate tag
                        outputBuffer.append(tagBuffer.toString());
                        outputBuffer.append(token);
                    }
                    break;

                case 2:
                    // After a tag: the closing token returns to the
                    // sequence state; anything else drops the tag stacked
                    // by an opening tag and flushes it as text.
                    if (token.equals("")) {
                        state = 0;
                    } else {
                        if (inBlock)
                            stack.pop();
                        state = 0;
                        outputBuffer.append(tagBuffer.toString());
                        outputBuffer.append(token);
                    }
                    break;
            }
        }
    }

    public synchronized String getTag() {
        return tag;
    }

    public synchronized String getText() {
        return strip(text);
    }

    public synchronized String getResult() {
        return text;
    }

    public Tokenizer(Set keywords) {
        this.keywords = keywords;
    }

    public Tokenizer(String keywords[]) {
        this(new HashSet());
        this.keywords.addAll(Arrays.asList(keywords));
    }

    public Tokenizer() {
        this(new HashSet());
    }

    public Object clone() {
        return new Tokenizer(keywords);
    }

    public synchronized void addKeywords(String keywords[]) {
        // add all of the keywords
        for (String keyword : keywords) {
            this.keywords.add(keyword);
        }
    }

    public static String strip(String input) {
        input = BuildFlags.replace(input, strings[2], "");
        input = BuildFlags.replace(input, strings[3], "");
        input = BuildFlags.replace(input, strings[1], "");
        input = BuildFlags.replace(input, strings[0], "");
        return input;
    }

    protected Set keywords;

    // remembers the current tag
    protected String tag;

    // the text collected up to the last matched end tag
    protected String text;

    // we use a tokenizer to parse the incoming data.
    private StringTokenizer tokenizer;

    // the stack of open tags
    private Stack stack;

    // some state variables
    private int state;
    //0=sequence
    //1=candidate tag
    //2=after a tag

    // the current buffer that retains all of the characters in an
    // output sequence in a large chunk
    private StringBuffer outputBuffer;

    // the buffer that we use to build up an anticipated tag
    private StringBuffer tagBuffer;

    // some state variables
    private boolean pendingEnd;
    private boolean inBlock;
    private boolean eof;
    private static final String strings[];

    static {
        String a[] = new String[5];
        a[0] = decode("");
        a[1] = decode("");
        a[2] = decode("");
        a[3] = decode("");
        a[4] = decode("");
        strings = a;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        char c[] = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 47;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        return new String(c).intern();
    }
}
