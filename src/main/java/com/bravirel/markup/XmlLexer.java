/*
 * Turns a character stream into one result per nextChar call: end of input, a newline, or MARKER
 * meaning token now holds a bare word or a double-quoted string. Other whitespace between items is
 * skipped. unread replays the last result once without reading, and token keeps its value, so the
 * caller sees the same word again.
 */
package com.bravirel.markup;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

//splits input into words, quoted strings and line breaks
class XmlLexer {

    static char EOF = '\uffff';
    static char NEWLINE = '\n';
    static char MARKER = '\ufffe';

    /**
     * Each helper pushes back at most one character before the next read, which fits
     * PushbackReader's default one-character buffer.
     */
    PushbackReader reader;
    boolean pushedBack    = false;
    char    lastChar      = '\ufffd';
    String  token;

    XmlLexer(Reader reader) {
        this.reader = new PushbackReader(reader);
    }

    //returns EOF, NEWLINE, or MARKER when a word or quoted string was read into token
    char nextChar() throws IOException {
        if (pushedBack) {
            pushedBack = false;
            return lastChar;
        }

        char c;
        while (true) {
            c = (char)reader.read();
            if (c == EOF) {
                lastChar = c;
                return lastChar;
            }
            if (c == NEWLINE) {
                lastChar = c;
                return lastChar;
            }

            if (c == '"') {
                lastChar = MARKER;
                readQuoted();
                return lastChar;
            }

            // Any character above space starts a word; it is pushed back so readWord includes it.
            if (c > ' ') {
                lastChar = MARKER;
                reader.unread(c);
                readWord();
                return lastChar;
            }

            // skipWhitespace consumes the blank run and pushes back the character that stopped it,
            // which the loop then reads again.
            skipWhitespace();
        }
    }

    void unread() {
        pushedBack = true;
    }

    /**
     * A backslash escapes only a quote or another backslash: \" gives ", \\ gives \, but \n keeps
     * both characters. Carriage returns are dropped. An unclosed string ends at end of input, or
     * at a newline that is left for the next nextChar.
     */
    void readQuoted() throws IOException {
        StringBuffer buff = new StringBuffer();
        boolean escaped = false;
        while (true) {
            char next = (char)reader.read();
            if (next == EOF) {
                break;
            }
            if (next == NEWLINE) {
                reader.unread(next);
                break;
            }

            if (next == '\r') {
                continue;
            }
            if (next == '\\' && !escaped) {
                escaped = true;
                continue;
            }
            if (next == '"') {
                if (escaped) {
                    buff.append(next);
                } else {
                    break;
                }
            } else {
                if (escaped && next != '\\') {
                    buff.append('\\');
                }
                buff.append(next);
            }
            escaped = false;
        }

        token = buff.toString();
    }

    void skipWhitespace() throws IOException {
        char c;
        while (true) {
            c = (char)reader.read();
            if (c == EOF) {
                break;
            }
            if (c == NEWLINE) {
                break;
            }
            if (c <= ' ') {
                continue;
            }
            break;
        }
        reader.unread(c);
    }

    /**
     * A word runs up to the first character at or below space, quotes included; that stopping
     * character is pushed back.
     */
    void readWord() throws IOException {
        StringBuffer buff = new StringBuffer();
        char c;
        while (true) {
            c = (char)reader.read();
            if (c == EOF) {
                break;
            }
            if (c <= ' ') {
                break;
            }
            buff.append(c);
        }
        reader.unread(c);
        token = buff.toString();
    }
}
