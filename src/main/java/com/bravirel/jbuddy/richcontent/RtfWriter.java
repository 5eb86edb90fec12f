package com.bravirel.jbuddy.richcontent;

import java.io.IOException;
import java.io.Writer;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.List;

public class RtfWriter
{
	private static final String[] strings;
	private static final int[] ints;

	private static final int STR_NEWLINE;
	private static final int STR_BLUE_COLOR;
	private static final int STR_COLOR_TABLE;
	private static final int STR_RED_COLOR;
	private static final int STR_GREEN_COLOR;
	private static final int STR_LINEBREAK;
	private static final int STR_FONT_TABLE;
	private static final int STR_FONT_FORMAT;

	private static final int INT_OPEN_BRACE;
	private static final int INT_CLOSE_BRACE;
	private static final int INT_BACKSLASH;
	private static final int INT_SPACE;
	private static final int INT_QUESTION;
	private static final int INT_MAX_ASCII_VALUE;
	private static final int INT_LATIN1_CODE_PAGE;
	private static final int INT_MAX_LATIN1_VALUE;

	protected Writer writer;
	protected boolean afterControlWord;

	public RtfWriter(Writer writer)
	{
		this.afterControlWord = false;
		this.writer = writer;
	}

	/**
	 * Writes the start of a group.
	 */
	public void openGroup() throws IOException
	{
		writer.write(ints[INT_OPEN_BRACE]);
		afterControlWord = false;
	}

	/**
	 * Writes the end of a group.
	 */
	public void closeGroup() throws IOException
	{
		writer.write(ints[INT_CLOSE_BRACE]);
		afterControlWord = false;
	}

	/**
	 * Writes the RTF line-break string.
	 */
	public void writeLineBreak() throws IOException
	{
		writer.write(strings[STR_LINEBREAK]);
		afterControlWord = false;
	}

	/**
	 * Writes an RTF control character.
	 *
	 * <!--************************************************************************-->
	 * @param aControlChar the control character.
	 */
	public void writeControlChar(char aControlChar) throws IOException
	{
		writer.write(ints[INT_BACKSLASH]);
		writer.write(aControlChar);
		afterControlWord = false;
	}

	/**
	 * Writes an RTF control word.
	 *
	 * @param aControlWord the control word.
	 */
	public void writeControlWord(String aControlWord) throws IOException
	{
		writer.write(ints[INT_BACKSLASH]);
		writer.write(aControlWord);
		afterControlWord = true;
	}

	/**
	 * Writes an RTF control word with a given numeric value.
	 *
	 * <!--************************************************************************-->
	 * @param aControlWord the control word.
	 * @param aArgument a numeric argument for the control word.
	 */
	public void writeControlWordWithValue(String aControlWord, int aArgument) throws IOException
	{
		writer.write(ints[INT_BACKSLASH]);
		writer.write(aControlWord);
		writer.write(Integer.toString(aArgument));
		afterControlWord = true;
	}

	/**
	 * Writes a segment of text using the currently active RTF context.
	 * Characters with escaped RTF equivalents (i.e. '{', '}' and '\')
	 * are translated before writing.
	 *
	 * <!--************************************************************************-->
	 * @param aText the text.
	 */
	public void writeText(String aText) throws IOException
	{
		StringCharacterIterator iter = new StringCharacterIterator(aText);
		char ch = iter.first();
		for (; ch != CharacterIterator.DONE; ch = iter.next())
		{
			if (ch > ints[INT_MAX_ASCII_VALUE])
			{
				if (RtfEncoding.charsetCode == ints[INT_LATIN1_CODE_PAGE] && ch <= ints[INT_MAX_LATIN1_VALUE])
				{
					writer.write(ch);
				}
				else
				{
					byte[] bytes = new String(new char[]{ ch }).getBytes(RtfEncoding.charset);

					// a single byte other than '?' means the charset can represent the character
					if (bytes.length == 1 && bytes[0] != '?')
					{
						ch = (char) (bytes[0] & 0xFF);

						if (ch > ints[INT_MAX_ASCII_VALUE])
						{
							writeControlChar('\'');
							writer.write(Integer.toHexString(ch));
						}
						else
						{
							writer.write(ch);
						}
					}
					else
					{
						writeControlWordWithValue("", (short) ch);
						writer.write(ints[INT_QUESTION]);
					}
				}
			}
			else if (ch == '\r' || ch == '\n')
			{
				// check for a CR-LF pair and treat as a single LF
				if (ch == '\r' && iter.next() != '\n')
				{
					iter.previous();
				}
				writeControlWord(strings[STR_NEWLINE]);
				// the control word just written stays the last output
				continue;
			}
			else if (ch == '\\' || ch == '{' || ch == '}')
			{
				// escape the special characters for the RTF
				// these are classified as RTF control characters

				writer.write(ints[INT_BACKSLASH]);
				writer.write(ch);
			}
			else
			{
				if (afterControlWord)
				{
					// separate the preceding control word from the text
					if (Character.isLetterOrDigit(ch) || (ch == '-') || (ch == ' '))
					{
						writer.write(ints[INT_SPACE]);
					}
				}
				writer.write(ch);
			}
			afterControlWord = false;
		}
	}

	/**
	 * Writes an RTF colour table restricted to fully specified (RGB) values.
	 *
	 * <!--************************************************************************-->
	 * @param theColorTable a List of RGB values.
	 */
	public void writeColorTable(List theColorTable) throws IOException
	{
		openGroup();
		writeControlWord(strings[STR_COLOR_TABLE]);
		writer.write(ints[INT_SPACE]);
		writeText("");
		for (Iterator i = theColorTable.iterator(); i.hasNext();)
		{
			int rgb = ((Integer) i.next()).intValue();

			int red = (rgb >> 16) & 0xFF;
			int green = (rgb >> 8) & 0xFF;
			int blue = (rgb >> 0) & 0xFF;

			writeControlWord(strings[STR_RED_COLOR] + red);
			writeControlWord(strings[STR_GREEN_COLOR] + green);
			writeControlWord(strings[STR_BLUE_COLOR] + blue);
			writeText("");
		}
		closeGroup();
	}

	/**
	 * Writes an RTF font table.
	 *
	 * <!--************************************************************************-->
	 * @param theFontTable a List of Strings, each representing one font.
	 */
	public void writeFontTable(List theFontTable) throws IOException
	{
		Iterator i;
		int fontNumber;
		openGroup();
		writeControlWord(strings[STR_FONT_TABLE]);
		fontNumber = 0;
		for (i = theFontTable.iterator(); i.hasNext();)
		{
			String font = (String) i.next();

			openGroup();
			writeControlWord("" + fontNumber);
			writeControlWord(strings[STR_FONT_FORMAT]);
			writeText(font);
			writeText("");
			closeGroup();

			fontNumber++;
		}
		closeGroup();
	}

	/**
	 * Resets the internals of the RtfWriter.
	 */
	public void reset()
	{
		afterControlWord = false;
	}
	static
	{
		String[] aBuffStringArray;
		int[] aBuffIntArray;

		aBuffStringArray = new String[8];

		STR_NEWLINE = 0;
		aBuffStringArray[STR_NEWLINE] = "";

		STR_BLUE_COLOR = 1;
		aBuffStringArray[STR_BLUE_COLOR] = "";

		STR_COLOR_TABLE = 2;
		aBuffStringArray[STR_COLOR_TABLE] = "";

		STR_RED_COLOR = 3;
		aBuffStringArray[STR_RED_COLOR] = "";

		STR_GREEN_COLOR = 4;
		aBuffStringArray[STR_GREEN_COLOR] = "";

		STR_LINEBREAK = 5;
		aBuffStringArray[STR_LINEBREAK] = "";

		STR_FONT_TABLE = 6;
		aBuffStringArray[STR_FONT_TABLE] = "";

		STR_FONT_FORMAT = 7;
		aBuffStringArray[STR_FONT_FORMAT] = "";

		strings = aBuffStringArray;

		//////////////////////////////////////////////////////////////////////////////

		aBuffIntArray = new int[8];

		INT_OPEN_BRACE = 0;
		aBuffIntArray[INT_OPEN_BRACE] = '{';

		INT_CLOSE_BRACE = 1;
		aBuffIntArray[INT_CLOSE_BRACE] = '}';

		INT_BACKSLASH = 2;
		aBuffIntArray[INT_BACKSLASH] = '\\';

		INT_SPACE = 3;
		aBuffIntArray[INT_SPACE] = ' ';

		INT_QUESTION = 4;
		aBuffIntArray[INT_QUESTION] = '?';

		INT_MAX_ASCII_VALUE = 5;
		aBuffIntArray[INT_MAX_ASCII_VALUE] = 127;

		INT_LATIN1_CODE_PAGE = 6;
		aBuffIntArray[INT_LATIN1_CODE_PAGE] = 819;

		INT_MAX_LATIN1_VALUE = 7;
		aBuffIntArray[INT_MAX_LATIN1_VALUE] = 255;

		ints = aBuffIntArray;
	}
}
