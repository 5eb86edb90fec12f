/*
 * Parses input as HTML through Swing's ParserDelegator with a SlashCallback. A leading slash is
 * first replaced by parsing defaultText through the same callback. reset builds a fresh Config
 * around the current content, which getConfig exposes to other package classes.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;

import javax.swing.text.html.parser.ParserDelegator;

public class SlashEscapeParser extends ContentParser {
	private static final String defaultText;
	// decoded by xor-ing each character with a repeating five-value key
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int step;
		if(length == 1) {
			step = 0;
		} else {
			step = 1;
		}

		// Alternates XOR-ing one character (step 0) with checking for the end (step 1) until every
		// character has been changed once.
		while(true) {
			if(step == 0) {
				char[] buffer = chars;
				int pos = index;

				while(true) {
					char ch = buffer[pos];
					int key;
					switch(index % 5) {
					case 0:
						key = 5;
						break;
					case 1:
						key = 2;
						break;
					case 2:
						key = 75;
						break;
					case 3:
						key = 45;
						break;
					default:
						key = 1;
					}

					buffer[pos] = (char)(ch ^ key);
					index++;
					if(length != 0) {
						break;
					}

					buffer = chars;
					pos = length;
				}

				step = 1;
			}

			if(length <= index) {
				defaultText = (new String(chars)).intern();
				break;
			}

			step = 0;
		}
	}

    private static SlashEscapeParser instance;
    private Config config;

    /**
     * Lazily creates the shared instance. Under RichContentWriter.verbose none is created, and the
     * stored one, possibly null, is returned.
     */
    public static synchronized ContentParser getInstance() {
        SlashEscapeParser parser = instance;
        if(!RichContentWriter.verbose) {
            if(parser == null) {
                instance = new SlashEscapeParser();
            }
            parser = instance;
        }
        return parser;
    }

    protected SlashEscapeParser() {
    }

    protected void reset() {
        super.reset();
        config = new Config(content);
    }

	protected void parse() throws IOException {
		SlashCallback callback = new SlashCallback(this);
		ParserDelegator delegator = new ParserDelegator();
		// One character of pushback is enough, since only the first character is ever put back.
		PushbackReader pr = new PushbackReader(input, 1);
		int prefix = input.read();

		// a leading slash is replaced by the default text; any other first character is put back
		if(prefix == '/') {
			StringReader prefixReader = new StringReader(defaultText);
			delegator.parse(prefixReader, callback, true);
			if(RichContentWriter.verbose) {
				// In verbose mode the slash is also put back, so the main parse sees it after the
				// default text.
				pr.unread(prefix);
			}
		} else if(prefix != -1) {
			pr.unread(prefix);
		}

		// The same callback receives both parses, so output from the default text comes before the
		// rest of the input.
		delegator.parse(pr, callback, true);
	}

	static Config getConfig(SlashEscapeParser escapeParser) {
		return escapeParser.config;
	}
}
