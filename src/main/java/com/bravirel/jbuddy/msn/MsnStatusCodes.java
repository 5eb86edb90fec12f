/*
 * Maps status strings to integer codes and integer codes to description text. A static block fills
 * a Hashtable with string keys, each decoded from a character array at class load, and the same
 * integer values as the named constants apart from -1. lookupCode reads that table. describeCode
 * returns one of three fixed messages for codes 201, 208 and 210, and for any other code it places
 * the number between two further message strings. Every string goes through toChars and then
 * decode, which reverse a per-character XOR; toChars applies a second mask only to one-character
 * inputs.
 */
package com.bravirel.jbuddy.msn;

import java.util.Hashtable;

final class MsnStatusCodes {
    /**
     * lookupCode returns -1 for a status string with no table entry when MsnClient.branchFlag is
     * false; no key in the table maps to it.
     */
    static final int CODE_MINUS_1 = -1;
    static final int CODE_1 = 1;
    static final int CODE_2 = 2;
    static final int CODE_3 = 3;
    static final int CODE_4 = 4;
    static final int CODE_5 = 5;
    static final int CODE_6 = 6;
    static final int CODE_7 = 7;
    static final int CODE_8 = 8;
    static final int CODE_9 = 9;
    static final int CODE_10 = 10;
    static final int CODE_11 = 11;
    static final int CODE_12 = 12;
    static final int CODE_13 = 13;
    static final int CODE_14 = 14;
    static final int CODE_15 = 15;
    static final int CODE_16 = 16;
    static final int CODE_17 = 17;
    static final int CODE_18 = 18;
    static final int CODE_19 = 19;
    static final int CODE_20 = 20;
    static final int CODE_21 = 21;
    static final int CODE_22 = 22;
    static final int CODE_23 = 23;
    static final int CODE_24 = 24;
    static final int CODE_25 = 25;
    static final int CODE_26 = 26;
    static final int CODE_27 = 27;
    static final int CODE_28 = 28;
    static final int CODE_29 = 29;
    static final int CODE_30 = 30;
    static final int CODE_31 = 31;
    static final int CODE_32 = 32;
    static final int CODE_33 = 33;
    static final int CODE_34 = 34;
    static final int CODE_35 = 35;
    static final int CODE_36 = 36;
    static final int CODE_37 = 37;
    /**
     * The 200-and-up codes also sit in the table; 201, 208 and 210 each get a fixed message in
     * describeCode.
     */
    static final int CODE_200 = 200;
    static final int CODE_201 = 201;
    static final int CODE_205 = 205;
    static final int CODE_206 = 206;
    static final int CODE_207 = 207;
    static final int CODE_208 = 208;
    static final int CODE_209 = 209;
    static final int CODE_210 = 210;
    static final int CODE_215 = 215;
    static final int CODE_216 = 216;
    static final int CODE_218 = 218;
    static final int CODE_217 = 217;
    static final int CODE_219 = 219;
    static final int CODE_280 = 280;
    static final int CODE_281 = 281;
    static final int CODE_300 = 300;
    static final int CODE_302 = 302;
    static final int CODE_500 = 500;
    static final int CODE_501 = 501;
    static final int CODE_510 = 510;
    static final int CODE_520 = 520;
    static final int CODE_600 = 600;
    static final int CODE_601 = 601;
    static final int CODE_602 = 602;
    static final int CODE_603 = 603;
    static final int CODE_604 = 604;
    static final int CODE_707 = 707;
    static final int CODE_711 = 711;
    static final int CODE_712 = 712;
    static final int CODE_713 = 713;
    static final int CODE_714 = 714;
    static final int CODE_715 = 715;
    static final int CODE_717 = 717;
    static final int CODE_911 = 911;
    static final int CODE_913 = 913;
    static final int CODE_920 = 920;
    /**
     * Java runs static initialisers in source order, so this table exists before the later static
     * block fills it; nothing else writes to it, and only lookupCode reads it.
     */
    private static Hashtable codeTable = new Hashtable();
    /**
     * Index meaning: 0, 1 and 4 are complete descriptions for codes 201, 208 and 210, while 2 and
     * 3 are the prefix and suffix wrapped around any other code; all five are decoded during class
     * initialisation.
     */
    private static final String[] messages = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * Looks up the code registered for the exact status string; keys match by String equality, so
     * case or whitespace differences give no match.
     */
    static int lookupCode(String status) {
        // Hashtable.get throws NullPointerException for a null key, so status must not be null.
        Integer c = (Integer) MsnStatusCodes.codeTable.get(status);

        if (!MsnClient.branchFlag) {
            // With branchFlag false, a string absent from the table yields -1 instead of a code.
            return c == null ? -1 : c.intValue();
        } else {
            return c.intValue();
        }
    }

    /**
     * For example, 208 returns messages[1], while 404 builds messages[2], then the digits 404,
     * then messages[3].
     */
    public static String describeCode(int statusCode) {
        switch (statusCode) {
            case 201:
                return MsnStatusCodes.messages[0];

            case 208:
                return MsnStatusCodes.messages[1];

            case 210:
                return MsnStatusCodes.messages[4];

            default:
                // StringBuffer.append(int) writes the decimal digits, so a negative code such as
                // -1 keeps its minus sign in the text.
                return new StringBuffer().append(MsnStatusCodes.messages[2]).append(statusCode)
                        .append(MsnStatusCodes.messages[3]).toString();
        }
    }

    static {
        // Each key is decoded when this block runs; if two decoded keys were equal, the later put
        // would replace the earlier value.
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(1));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(2));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(3));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(4));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(5));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(6));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(7));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(8));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(9));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(10));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(11));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(12));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(13));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(14));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(15));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(16));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(17));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(18));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(19));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(20));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(21));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(22));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(23));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(24));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(26));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(27));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(28));
        // A Hashtable ignores insertion order, so putting 25 after 28 has no effect on lookups.
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(25));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(29));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(30));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(31));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(32));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(33));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(34));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(35));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(36));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(37));
        // Unlike the codes 1 to 37 above, the entries from 200 onwards also take part in
        // describeCode's messages.
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(200));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(201));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(205));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(206));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(207));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(208));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(209));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(210));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(215));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(216));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(217));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(218));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(219));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(280));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(281));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(300));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(302));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(500));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(501));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(510));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(520));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(600));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(601));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(602));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(603));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(604));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(707));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(711));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(712));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(713));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(714));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(715));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(717));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(911));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(913));
        MsnStatusCodes.codeTable.put(decode(toChars("")), new Integer(920));
    }

    /**
     * Builds a fresh char array from the text. A one-character string has its character XORed with
     * 0x2d before decode applies its own mask, so the combined mask for that character is 0x2d ^
     * 13 = 45 ^ 13 = 32. Longer strings pass through unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // An empty string gives an empty array, and decode returns early for it.
        if (chars.length == 0) return chars;
        // Single-character constants carry an extra mask on their only character.
        if (chars.length < 2) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask that cycles 13, 38, 62, 37, 45 by position modulo
     * 5, then interns the result; position 6 leaves remainder 1 and gets mask 38. The array is
     * changed in place, which is harmless here because toChars always passes a freshly built
     * array.
     */
    private static String decode(char[] chars) {
        // The do-while below reads chars[0] before checking the length, so an empty array must
        // return before the loop starts.
        if (chars.length == 0) return "";
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 37;
                    break;
                default:
                    mask = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        // Interning makes equal decoded strings share one instance; Hashtable lookups still
        // compare keys with equals.
        return new String(chars).intern();
    }
}
