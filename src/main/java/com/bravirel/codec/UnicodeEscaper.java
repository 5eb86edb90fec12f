/*
 * Turns a string into escape sequences for each non-ASCII code point and copies ASCII characters
 * unchanged. escape walks the characters, pairs surrogates into one code point, and hands each
 * code point to escapeCodePoint. escapeCodePoint pads the hex form to at least four digits and
 * puts the stored prefix in front. Both methods read the shared Options.flag; the path described
 * here is the one taken when it is false.
 */
package com.bravirel.codec;

import com.bravirel.jbuddy.ClientConnection;

public class UnicodeEscaper {
    private static final char HIGH_SURROGATE_MIN = '\uD800';
    private static final char HIGH_SURROGATE_MAX = '\uDBFF';
    private static final char LOW_SURROGATE_MIN = '\uDC00';
    private static final char LOW_SURROGATE_MAX = '\uDFFF';
    private static final int SUPPLEMENTARY_OFFSET = 1 << 16;
    /**
     * Decoded once when the class loads and then shared by every escaped code point.
     */
    private static final String escapePrefix = decrypt("".toCharArray());

    public static String escape(String input) {
        boolean flag = Options.flag;
        StringBuffer resultBuffer = new StringBuffer();
        StringBuffer pendingChars = new StringBuffer(2);
        int codePoint;
        char[] inputChars = input.toCharArray();
        int i = 0;
        while (i < inputChars.length) {
            codePoint = inputChars[i];
            // Characters 0 to 127 go into the result as they are, with no escape.
            if (!flag && codePoint <= 127) {
                resultBuffer.append(inputChars[i]);
                i++;
                continue;
            }
            if (!flag) {
                codePoint = Integer.MIN_VALUE;
                // A high surrogate followed by a low one, or a low surrogate that completes a
                // pending high one, is held back. Any other char becomes its own code point,
                // including a lone surrogate, so a high surrogate 0xD83D with no low one after it
                // is written as d83d.
                if (isHighSurrogate(inputChars[i]) && i + 1 < inputChars.length && isLowSurrogate(inputChars[i + 1])
                        || isLowSurrogate(inputChars[i]) && pendingChars.length() == 1) {
                    pendingChars.append(inputChars[i]);
                } else {
                    codePoint = inputChars[i];
                }
            }
            int length = pendingChars.length();
            // Once both halves are held, they combine into one code point and the buffer empties;
            // for example, 0xD83D and 0xDE00 give 0x1F600.
            if (!flag && length == 2) {
                codePoint = combineSurrogates(pendingChars.charAt(0), pendingChars.charAt(1));
                pendingChars.setLength(0);
            }
            if (!flag) {
                length = pendingChars.length();
            }
            // Nothing is written while half of a pair is still pending.
            if (length == 0) {
                resultBuffer.append(escapeCodePoint(codePoint));
            }
            i++;
            if (flag) {
                break;
            }
        }
        return resultBuffer.toString();
    }

    public static String escapeCodePoint(int codePoint) {
        boolean flag = Options.flag;
        StringBuffer result = new StringBuffer(10);
        // toHexString gives lowercase digits with no leading zeros, so 0xE9 becomes e9 and is
        // padded to 00e9. Values above 0xFFFF, such as 1f600, keep all their digits.
        result.append(Integer.toHexString(codePoint));
        while (true) {
            if (result.length() < 4) {
                result.insert(0, '0');
                if (flag) {
                    break;
                }
                continue;
            }
            result.insert(0, escapePrefix);
            break;
        }
        String resultStr = result.toString();
        if (ClientConnection.flag) {
            Options.flag = !flag;
        }
        return resultStr;
    }

    private static boolean isHighSurrogate(char ch) {
        return !Options.flag ? (ch >= HIGH_SURROGATE_MIN && ch <= HIGH_SURROGATE_MAX) : ch <= HIGH_SURROGATE_MIN;
    }

    private static boolean isLowSurrogate(char ch) {
        return !Options.flag ? (ch >= LOW_SURROGATE_MIN && ch <= LOW_SURROGATE_MAX) : ch <= LOW_SURROGATE_MIN;
    }

    private static int combineSurrogates(char high, char low) {
        // UTF-16 decoding: the high surrogate carries the top ten bits and the low one the bottom
        // ten, offset by 0x10000. For example, 0xD83D and 0xDE00 give (0x3D << 10) + 0x200 +
        // 0x10000 = 0x1F600.
        return ((high - HIGH_SURROGATE_MIN) << 10) + (low - LOW_SURROGATE_MIN) + SUPPLEMENTARY_OFFSET;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
