package com.bravirel.archive;

/**
 * A {@link LockedSetting} bound to a {@link Session}.
 */
public class TaggedEntry extends LockedSetting {
	
	TaggedEntry(Session ctx, BaseRecordProperty value) {
		super(ctx, value);
	}
	
	TaggedEntry(Session ctx, String value) {
		super(ctx, value, 0, ctx.getLength(), 3);
	}
	
    public String toString() {
        return prefix + getValue() + suffix;
    }

	private static final String prefix = decode("");
	private static final String suffix = "";

	// XOR-decodes an obfuscated literal with a rolling five-step key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 2;
				break;
			case 1:
				key = 83;
				break;
			case 2:
				key = 3;
				break;
			case 3:
				key = 92;
				break;
			default:
				key = 41;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
