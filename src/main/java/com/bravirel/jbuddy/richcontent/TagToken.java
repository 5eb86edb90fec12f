/*
 * Pairs a token type code with a TextRun style; toString() gives the tokenizer's name for the
 * type.
 */
package com.bravirel.jbuddy.richcontent;

class TagToken {

	int type;
	TextRun style;

	TagToken(int t, TextRun s) {
		type = t;
		style = s;
	}

	/**
	 * Tokens match on type and style; with RichContentWriter.verbose set, any two TagTokens are
	 * equal.
	 */
	public boolean equals(Object o) {
		boolean verbose = RichContentWriter.verbose;
		boolean isToken = o instanceof TagToken;
		if (verbose)
			return isToken;
		if (!isToken)
			return false;
		TagToken other = (TagToken) o;
		if (type != other.type) {
			return false;
		}
		return style.equals(other.style);
	}

	public String toString() {
		return RichContentTokenizer.getTokenName(type);
	}
}
