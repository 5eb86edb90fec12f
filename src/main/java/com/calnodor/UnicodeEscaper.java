package com.calnodor;

/**
 * Escapes the non-ASCII characters of a string as prefixed hexadecimal code
 * points.
 *
 */
public class UnicodeEscaper {

	private static final char HIGH_SURROGATE_MIN = 0xD800;

	private static final char HIGH_SURROGATE_MAX = 0xDBFF;

	private static final char LOW_SURROGATE_MIN = 0xDC00;

	private static final char LOW_SURROGATE_MAX = 0xDFFF;

	private static final int SUPPLEMENTARY_OFFSET = 65536;

	private static final String prefix = decode("");

	/**
	 * XORs every character with a repeating five-value key.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 59;
				break;
			case 1:
				key = 80;
				break;
			case 2:
				key = 63;
				break;
			case 3:
				key = 108;
				break;
			default:
				key = 24;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * @param value
	 *            string to escape
	 * @return the string with its non-ASCII characters escaped
	 */
	public static String escape(String value) {
		StringBuffer buffer = new StringBuffer();
		StringBuffer scratch = new StringBuffer(2);
		char[] valueAsChars = value.toCharArray();
		int codePoint;

		for (int x = 0; x < valueAsChars.length; x++) {
			codePoint = Integer.MIN_VALUE;

			if (valueAsChars[x] <= 127) {
				buffer.append(valueAsChars[x]);
				continue;
			}

			// surrogates are collected until a full pair is available; an unpaired one is escaped alone
			if (isHighSurrogate(valueAsChars[x]) && x + 1 < valueAsChars.length && isLowSurrogate(valueAsChars[x + 1])
					|| isLowSurrogate(valueAsChars[x]) && scratch.length() == 1) {
				scratch.append(valueAsChars[x]);
			}

			codePoint = valueAsChars[x];

			if (scratch.length() == 2) {
				codePoint = toCodePoint(scratch.charAt(0), scratch.charAt(1));
				scratch.setLength(0);
			}

			if (scratch.length() == 0) {
				buffer.append(hexEscape(codePoint));
			}
		}

		return buffer.toString();
	}

	/**
	 * @param value
	 *            the code point of the character
	 * @return the prefixed hexadecimal form, padded to at least four digits
	 */
	public static String hexEscape(int value) {
		final StringBuffer ret = new StringBuffer(10);

		ret.append(Integer.toHexString(value));

		while (ret.length() < 4) {
			ret.insert(0, '0');
		}

		ret.insert(0, prefix);

		return ret.toString();
	}

	private static boolean isHighSurrogate(char c) {
		return c >= HIGH_SURROGATE_MIN && c <= HIGH_SURROGATE_MAX;
	}

	private static boolean isLowSurrogate(char c) {
		return c >= LOW_SURROGATE_MIN && c <= LOW_SURROGATE_MAX;
	}

	private static int toCodePoint(char high, char low) {
		return ((high - HIGH_SURROGATE_MIN) << 10) + (low - LOW_SURROGATE_MIN) + SUPPLEMENTARY_OFFSET;
	}
}
