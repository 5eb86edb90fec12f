/*
 * Static helpers shared across the package: dotted IPv4 text, joining and splitting on a
 * separator, a two-stage digest over a secret and a seed, a repeating XOR over bytes, a hex dump,
 * name normalization, bit masking and a random token. A static block fills a small string table
 * read by formatAddress, hash and hexDump. The same block sets the encoding, locale, random
 * source, XOR key and salt. Class loading runs that block before any method can read these fields.
 */
package com.bravirel.net;

import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Utils {

	public static String formatAddress(byte[] address) {
		// A null address gets a fixed entry from the string table instead of digits.
		if (address == null) {
			return strings[2];
		}
		// Capacity 15 fits the longest form, 255.255.255.255.
		StringBuffer buffer = new StringBuffer(15);
		for (int i = 0; i < 4; i++) {
			if (i > 0) {
				buffer.append('.');
			}
			buffer.append(address[i] & 0xFF);
		}
		return buffer.toString();
	}

	public static String join(String[] pieces, String separator) {
		StringBuffer buffer = new StringBuffer();
		// An empty array yields an empty string; otherwise the separator goes only between pieces,
		// e.g. {a, b, c} with "," gives a,b,c.
		if (pieces.length <= 0) {
			return buffer.toString();
		}
		buffer.append(pieces[0]);
		for (int i = 1; i < pieces.length; i++) {
			buffer.append(separator).append(pieces[i]);
		}
		return buffer.toString();
	}

	public static String join(String[] pieces, char separator) {
		return Utils.join(pieces, new StringBuffer().append(separator).append("").toString());
	}

	/**
	 * Each search starts just past the previous token, so adjacent or trailing tokens yield empty
	 * pieces; e.g. "a,,b," on "," gives a, "", b, "". The text after the last token is always
	 * added, so the result has at least one element.
	 */
	public static String[] split(String text, String token) {
		List pieces = new ArrayList();

		int tokenLength = token.length();
		int start = 0;

		while (true) {
			int end = text.indexOf(token, start);
			if (end != -1) {
				String piece = text.substring(start, end);
				pieces.add(piece);
				start = end + tokenLength;
				continue;
			}

			String lastPiece = text.substring(start);
			pieces.add(lastPiece);
			break;
		}

		return (String[]) pieces.toArray(new String[0]);
	}

	public static String[] split(String text, char separator) {
		return Utils.split(text, new StringBuffer().append(separator).append("").toString());
	}

	/**
	 * Digests the secret alone, then digests the seed, that first digest and the salt in this
	 * order, which fixes the result. If the algorithm named in the string table is unavailable,
	 * the exception is swallowed and a zero-length array is returned.
	 */
	public static byte[] hash(byte[] sharedSecret, byte[] seed) {
		byte[] hash = new byte[0];
		try {
			MessageDigest digest = MessageDigest.getInstance(strings[3]);

			digest.update(sharedSecret);
			byte[] hashedSecret = digest.digest();

			digest.reset();
			digest.update(seed);
			digest.update(hashedSecret);
			digest.update(salt);

			hash = digest.digest();
		} catch (NoSuchAlgorithmException e) {
		}
		return hash;
	}

	/**
	 * The output has the input's length and the key repeats by index mod key length; e.g. with a
	 * three-entry key, byte 4 uses entry 1. Applying it twice gives back the input, since XOR
	 * undoes itself.
	 */
	public static byte[] applyXorKey(byte[] data) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = (byte) (data[i] ^ xorKey[i % xorKey.length]);
		}
		return result;
	}

	/**
	 * Prints 16 bytes per line: the indent, the offset in uppercase hex, a hex column with an
	 * extra space before every fourth byte, padding for a short last line, then the same bytes as
	 * characters.
	 */
	public static void hexDump(PrintStream output, byte[] data, String indent) {
		for (int offset = 0; offset < data.length; offset += 16) {
			int end = offset + 16;
			int limit = Math.min(end, data.length);

			output.print(indent);
			String hexOffset = Integer.toHexString(offset).toUpperCase();
			for (int width = hexOffset.length(); width < 4; width++) {
				output.print("");
			}
			output.print(hexOffset);
			output.print(" ");

			// Hex column
			int i = offset;
			for (; i < limit; i++) {
				int value = data[i] & 0xFF;
				if (i % 4 == 0) {
					output.print(" ");
				}
				output.print(" ");
				if (value < 16) {
					output.print("");
				}
				output.print(Integer.toHexString(value).toUpperCase());
			}

			// Pad a short last line
			for (; i < end; i++) {
				if (i % 4 == 0) {
					output.print(" ");
				}
				output.print(strings[0]);
			}

			output.print(strings[1]);

			// Character column, non-printable bytes as '.'
			for (int j = offset; j < limit; j++) {
				int value = data[j] & 0xFF;
				if (j % 4 == 0) {
					output.print(" ");
				}
				// Only codes 32 to 126 print as themselves.
				char shown = (value < 32 || value > 126) ? '.' : (char) value;
				output.print(shown);
			}

			output.println();
		}
	}

	/**
	 * Drops every whitespace char and lowercases the rest, e.g. " My Name " becomes "myname";
	 * IdRegistry uses this for its keys.
	 */
	public static String normalize(String text) {
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isWhitespace(c)) {
				buffer.append(Character.toLowerCase(c));
			}
		}
		return buffer.toString();
	}

	/**
	 * Sets the mask bits when enable is true and clears them otherwise, e.g. value 0b1010 with
	 * mask 0b0011 gives 0b1011 or 0b1000.
	 */
	public static int applyMask(int value, int mask, boolean enable) {
		int result;
		if (enable) {
			result = value |= mask;
		} else {
			result = value & ~mask;
		}
		return result;
	}

	/**
	 * Packs seven random uppercase hex-digit chars into bits 56 down to 8, one per byte, and
	 * leaves the lowest byte zero; e.g. digit 10 becomes 'A' (65) at shift 56.
	 */
	public static long randomToken() {
		long token = 0;
		for (int i = 56; i >= 8; i -= 8) {
			token |= (long) Character.toUpperCase(Character.forDigit(random.nextInt(16), 16)) << i;
		}
		return token;
	}

	private static Random random;

	/**
	 * The encoding name that a writer on System.out picks by default.
	 */
	public static final String defaultEncoding;

	public static final boolean debug = false;
	public static final Locale locale;

	private static final int[] xorKey;
	private static final String[] strings;
	private static final byte[] salt;

	// XOR-decodes the string table, then sets up the remaining fields
	static {
		// Each of the four blocks below runs the same five-key XOR loop on its own input and
		// stores the result at its own index, which the methods above read by position.
		String[] decoded = new String[4];

		{
			char[] chars = "".toCharArray();
			int length = chars.length;
			int index = 0;
			boolean decode = length <= 1 && length > 0;
			while (true) {
				if (decode) {
					int key;
					switch (index % 5) {
						case 0:
							key = 18;
							break;
						case 1:
							key = 26;
							break;
						case 2:
							key = 59;
							break;
						case 3:
							key = 25;
							break;
						default:
							key = 93;
							break;
					}
					chars[index] = (char) (chars[index] ^ key);
					++index;
					decode = false;
					continue;
				}
				if (length <= index) {
					decoded[0] = new String(chars).intern();
					break;
				}
				decode = true;
			}
		}

		{
			char[] chars = "".toCharArray();
			int length = chars.length;
			int index = 0;
			boolean decode = length <= 1 && length > 0;
			while (true) {
				if (decode) {
					int key;
					switch (index % 5) {
						case 0:
							key = 18;
							break;
						case 1:
							key = 26;
							break;
						case 2:
							key = 59;
							break;
						case 3:
							key = 25;
							break;
						default:
							key = 93;
							break;
					}
					chars[index] = (char) (chars[index] ^ key);
					++index;
					decode = false;
					continue;
				}
				if (length <= index) {
					decoded[1] = new String(chars).intern();
					break;
				}
				decode = true;
			}
		}

		{
			char[] chars = "".toCharArray();
			int length = chars.length;
			int index = 0;
			boolean decode = length <= 1 && length > 0;
			while (true) {
				if (decode) {
					int key;
					switch (index % 5) {
						case 0:
							key = 18;
							break;
						case 1:
							key = 26;
							break;
						case 2:
							key = 59;
							break;
						case 3:
							key = 25;
							break;
						default:
							key = 93;
							break;
					}
					chars[index] = (char) (chars[index] ^ key);
					++index;
					decode = false;
					continue;
				}
				if (length <= index) {
					decoded[2] = new String(chars).intern();
					break;
				}
				decode = true;
			}
		}

		{
			char[] chars = "".toCharArray();
			int length = chars.length;
			int index = 0;
			boolean decode = length <= 1 && length > 0;
			while (true) {
				if (decode) {
					int key;
					switch (index % 5) {
						case 0:
							key = 18;
							break;
						case 1:
							key = 26;
							break;
						case 2:
							key = 59;
							break;
						case 3:
							key = 25;
							break;
						default:
							key = 93;
							break;
					}
					chars[index] = (char) (chars[index] ^ key);
					++index;
					decode = false;
					continue;
				}
				if (length <= index) {
					decoded[3] = new String(chars).intern();
					break;
				}
				decode = true;
			}
		}

		strings = decoded;
		defaultEncoding = new OutputStreamWriter(System.out).getEncoding();
		locale = Locale.ENGLISH;
		// SecureRandom supplies the digits for randomToken.
		random = new SecureRandom();
		xorKey = new int[]{};
		salt = new byte[]{};
	}

	private Utils() {
	}

}
