/*
 * Reads the whole input into a buffer, swaps whitespace outside markup for strings held in
 * constants, then hands the result to Swing's HTML parser. Parser events go to an
 * HtmlStyleCallback bound to this instance, which can reach queue through getQueue. One shared
 * instance exists, and reset empties queue so nothing is left over from an earlier run.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;

import javax.swing.text.html.parser.ParserDelegator;

public class HtmlContentTokenizer extends ContentParser
{
	private static HtmlContentTokenizer instance;

	private LinkedList queue = new LinkedList();


	public static synchronized HtmlContentTokenizer getInstance()
	{
		return (instance == null) ? instance = new HtmlContentTokenizer() : instance;
	}


	private HtmlContentTokenizer()
	{}


	@Override
	protected void reset()
	{
		super.reset();
		queue.clear();
	}


	@Override
	protected void parse()
	throws IOException
	{
		// Collects the rewritten input in full before any HTML parsing starts.
		StringBuffer buffer = new StringBuffer();
		// Set by '<' and cleared by '>', so whitespace inside a tag is kept unchanged.
		boolean insideTag = false;
		for (boolean eof = false; !eof;)
		{
			char c = (char)input.read();
			switch (c)
			{
				case '\t':
					if (!insideTag)
					{
						buffer.append(constants[0]);
						continue;
					}
					break;

				case ' ':
					if (!insideTag)
					{
						buffer.append(constants[1]);
						continue;
					}
					break;

				case '\r':
				case '\n':
					// A CRLF pair yields two copies of constants[2], one for each character.
					if (!insideTag)
					{
						buffer.append(constants[2]);
						continue;
					}
					break;

				case '<':
					insideTag = true;
					break;

				case '>':
					insideTag = false;
					break;

				case '/':
					// Only a '/' that comes first in the input is replaced; any later slash is
					// kept.
					if (buffer.length() == 0)
					{
						buffer.append(constants[3]);
						continue;
					}
					break;

				// This is the -1 that read() returns at end of input, after the char cast.
				case 65535:
					eof = true;
					continue;
			}
			buffer.append(c);
		}

		ParserDelegator parser = new ParserDelegator();
		// The true argument makes the parser ignore any charset declaration in the markup.
		parser.parse(new StringReader(buffer.toString()), new HtmlStyleCallback(this), true);
	}


	static LinkedList getQueue(HtmlContentTokenizer tokenizer)
	{
		return tokenizer.queue;
	}


	private static final String constants[];
	static
	{
		// Filled once, when the class loads, before any parse can run.
		constants = new String[] { decode(""), decode(""), decode(""), decode("") };
	}


	/** XOR-decodes an embedded string constant. */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// Each character is XORed with a key that repeats every five positions.
			switch (i % 5)
			{
				case 0:
					key = 27;
					break;
				case 1:
					key = 110;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 21;
					break;
				default:
					key = 104;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		// Interning makes equal decoded strings share a single instance.
		return new String(chars).intern();
	}
}
