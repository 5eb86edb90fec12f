package com.bravirel.archive;

/**
 * A numeric code paired with a name.
 */
public class Kind {
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    
    private int code;
    private String name;
    public Kind(int code, String name) {
        this.code = code;
        this.name = name;   
    }
    public int getCode() {
        return code;
    }
    public String getName() {
        return name;
    }
    public String toString() { 
        return prefix + code + mid + name + suffix;
    }
    private static final String prefix = decode("");
    private static final String mid = "";
    private static final String suffix = "";

    // XOR-decodes an obfuscated literal with a rolling five-step key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 118;
                break;
            case 1:
                key = 14;
                break;
            case 2:
                key = 79;
                break;
            case 3:
                key = 38;
                break;
            default:
                key = 44;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
