package com.bravirel.markup;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

//splits input into words, quoted strings and line breaks
class XmlLexer {

    static char EOF = '\uffff';
    static char NEWLINE = '\n';
    static char MARKER = '\ufffe';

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

        char atom;
        while (true) {
            atom = (char)reader.read();
            if (atom == EOF) {
                lastChar = atom;
                return lastChar;
            }
            if (atom == NEWLINE) {
                lastChar = atom;
                return lastChar;
            }

            if (atom == '"') {
                lastChar = MARKER;
                readQuoted();
                return lastChar;
            }

            if (atom > ' ') {
                lastChar = MARKER;
                reader.unread(atom);
                readWord();
                return lastChar;
            }

            skipWhitespace();
        }
    }

    void unread() {
        pushedBack = true;
    }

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
        char other;
        while (true) {
            other = (char)reader.read();
            if (other == EOF) {
                break;
            }
            if (other == NEWLINE) {
                break;
            }
            if (other <= ' ') {
                continue;
            }
            break;
        }
        reader.unread(other);
    }

    void readWord() throws IOException {
        StringBuffer buff = new StringBuffer();
        char other;
        while (true) {
            other = (char)reader.read();
            if (other == EOF) {
                break;
            }
            if (other <= ' ') {
                break;
            }
            buff.append(other);
        }
        reader.unread(other);
        token = buff.toString();
    }
}
