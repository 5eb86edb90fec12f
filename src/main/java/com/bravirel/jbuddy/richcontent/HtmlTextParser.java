/*
 * Prepares text for Swing's HTML parser and feeds it through. parse buffers the whole input,
 * replacing tabs, newlines, carriage returns and spaces that fall outside angle brackets with
 * entries of the strings table while copying them unchanged inside tags. It then hands the result
 * to a ParserDelegator with an HtmlTagHandler bound to this parser, passing true to ignore any
 * charset declaration. The handler reaches the per-document state (a running position, a
 * line-break position, a body background and a pending list) through package-level static
 * accessors, and reset restores that state so each document starts fresh on the one shared
 * instance.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;

import javax.swing.text.html.parser.ParserDelegator;

public class HtmlTextParser extends ContentParser {
	/**
	 * Five replacement strings, indexed by parse: 0 for a leading slash, 1 for carriage return, 2
	 * for newline, 3 for space and 4 for tab.
	 */
	private static final String[] strings;
	// each string is decoded by xor-ing its characters with a repeating five-value key
	static {
		// Entries are built into this local array one at a time and published to strings only
		// after the fifth is stored.
		String[] className = new String[5];
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int step;
		char[] buffer;
		if(length == 1) {
			step = 0;
		} else {
			step = 1;
		}

		// Step 0 XORs the character at index with the key chosen by index % 5 and advances; step 1
		// checks whether index has reached the length. The loop alternates the two, so each
		// character is changed exactly once before the entry is stored.
		decode:
		while(true) {
			if(step == 0) {
				buffer = chars;
				int pos = index;

				while(true) {
					char ch = buffer[pos];
					int key;
					switch(index % 5) {
					case 0:
						key = 94;
						break;
					case 1:
						key = 3;
						break;
					case 2:
						key = 103;
						break;
					case 3:
						key = 48;
						break;
					default:
						key = 113;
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
				// Once every character is done, the result is interned and the same sequence
				// restarts on the next entry.
				className[0] = (new String(chars)).intern();
				chars = "".toCharArray();
				length = chars.length;
				index = 0;
				if(length == 1) {
					step = 0;
				} else {
					step = 1;
				}

				while(true) {
					if(step == 0) {
						buffer = chars;
						int pos = index;

						while(true) {
							char ch = buffer[pos];
							int key;
							switch(index % 5) {
							case 0:
								key = 94;
								break;
							case 1:
								key = 3;
								break;
							case 2:
								key = 103;
								break;
							case 3:
								key = 48;
								break;
							default:
								key = 113;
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
						className[1] = (new String(chars)).intern();
						chars = "".toCharArray();
						length = chars.length;
						index = 0;
						if(length == 1) {
							step = 0;
						} else {
							step = 1;
						}

						while(true) {
							if(step == 0) {
								buffer = chars;
								int pos = index;

								while(true) {
									char ch = buffer[pos];
									int key;
									switch(index % 5) {
									case 0:
										key = 94;
										break;
									case 1:
										key = 3;
										break;
									case 2:
										key = 103;
										break;
									case 3:
										key = 48;
										break;
									default:
										key = 113;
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
								className[2] = (new String(chars)).intern();
								chars = "".toCharArray();
								length = chars.length;
								index = 0;
								if(length == 1) {
									step = 0;
								} else {
									step = 1;
								}

								while(true) {
									if(step == 0) {
										buffer = chars;
										int pos = index;

										while(true) {
											char ch = buffer[pos];
											int key;
											switch(index % 5) {
											case 0:
												key = 94;
												break;
											case 1:
												key = 3;
												break;
											case 2:
												key = 103;
												break;
											case 3:
												key = 48;
												break;
											default:
												key = 113;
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
										className[3] = (new String(chars)).intern();
										chars = "".toCharArray();
										length = chars.length;
										index = 0;
										if(length == 1) {
											step = 0;
										} else {
											step = 1;
										}

										while(true) {
											if(step == 0) {
												buffer = chars;
												int pos = index;

												while(true) {
													char ch = buffer[pos];
													int key;
													switch(index % 5) {
													case 0:
														key = 94;
														break;
													case 1:
														key = 3;
														break;
													case 2:
														key = 103;
														break;
													case 3:
														key = 48;
														break;
													default:
														key = 113;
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
												// After the fifth entry the table is assigned, and
												// the labelled break leaves all the nested loops at
												// once.
												className[4] = (new String(chars)).intern();
												strings = className;
												break decode;
											}

											step = 0;
										}
									}

									step = 0;
								}
							}

							step = 0;
						}
					}

					step = 0;
				}
			}

			step = 0;
		}
	}

	private static HtmlTextParser instance;
	/**
	 * Raw list shared with the tag handler through getPending and emptied by reset.
	 */
	private LinkedList pending = new LinkedList();

	/**
	 * Stays -1 until the handler sets it through setBodyBackground.
	 */
	private int bodyBackground;

	private int lineBreakPosition;

	/**
	 * Running count that the handler advances through incrementPosition and addPosition.
	 */
	private int position;


    /**
     * This is the same lazy singleton as the other parsers. Under RichContentWriter.verbose no
     * instance is created, and the stored one is returned as it is.
     */
    public static synchronized HtmlTextParser getInstance() {
        HtmlTextParser parser = instance;
        if(!RichContentWriter.verbose) {
        	if(parser == null) {
        		instance = new HtmlTextParser();
        	}
        	parser = instance;
        }
        return parser;
    }

    private HtmlTextParser() {
    }

    protected void reset() {
    	super.reset();
    	// A value of -1 marks both as unset for the next document.
    	bodyBackground = -1;
    	lineBreakPosition = -1;
    	position = 0;

    	pending.clear();
    }

	/**
	 * The whole input is read into one buffer before any HTML parsing starts, so nothing reaches
	 * the handler until the stream ends.
	 */
	protected void parse() throws IOException {
		final boolean verbose = RichContentWriter.verbose;
		StringBuffer parsed = new StringBuffer();
		boolean insideTag = false;
		boolean finished = false;

		while(!finished) {
			char c = (char)input.read();
			if(verbose) {
				return;
			}

			switch(c) {
			case '\t':
				// insideTag is true from a '<' to the next '>', so whitespace inside tag markup
				// stays as typed while whitespace in text is replaced.
				if(!insideTag) {
					parsed.append(strings[4]);
				} else {
					parsed.append(c);
				}
				break;
			case '\n':
				if(!insideTag) {
					parsed.append(strings[2]);
				} else {
					parsed.append(c);
				}
				break;
			case '\r':
				if(!insideTag) {
					parsed.append(strings[1]);
				} else {
					parsed.append(c);
				}
				break;
			case ' ':
				if(!insideTag) {
					parsed.append(strings[3]);
				} else {
					parsed.append(c);
				}
				break;
			case '/':
				// a leading slash is replaced instead of copied
				if(parsed.length() == 0) {
					// Leading means nothing has been appended yet. For /b only the first slash is
					// replaced, and the slash in a closing tag such as </b> is copied.
					parsed.append(strings[0]);
				} else {
					parsed.append(c);
				}
				break;
			case '<':
				insideTag = true;
				parsed.append(c);
				break;
			case '>':
				insideTag = false;
				parsed.append(c);
				break;
			case '\uffff':
				finished = true;
				break;
			default:
				parsed.append(c);
			}
		}

		(new ParserDelegator()).parse(new StringReader(parsed.toString()), new HtmlTagHandler(this), true);
	}


	/**
	 * These static accessors let package classes such as HtmlTagHandler read and update the given
	 * parser's private state. The setters return the value they assign.
	 */
	static int setLineBreakPosition(HtmlTextParser parser, int value) {
		return parser.lineBreakPosition = value;
	}

	static int getPosition(HtmlTextParser parser) {
		return parser.position;
	}

	/**
	 * Returns the position before the increment, so the first call after reset returns 0.
	 */
	static int incrementPosition(HtmlTextParser parser) {
		return parser.position++;
	}

	static int setBodyBackground(HtmlTextParser parser, int value) {
		return parser.bodyBackground = value;
	}

	static int getBodyBackground(HtmlTextParser parser) {
		return parser.bodyBackground;
	}

	static LinkedList getPending(HtmlTextParser parser) {
		return parser.pending;
	}

	static int getLineBreakPosition(HtmlTextParser parser) {
		return parser.lineBreakPosition;
	}

	/**
	 * Returns the new position; for example, adding 3 to 2 returns 5.
	 */
	static int addPosition(HtmlTextParser parser, int value) {
		return parser.position += value;
	}
}
