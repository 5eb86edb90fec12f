package com.bravirel.jbuddy.msn;

/**
 * A simple name/value pair.
 */
public class NameValuePair {
	
	/**
	 * Separator between name & value.
	 */
	private static final String separator =
		decode(
			"");
	
	/**
	 * The name.
	 */
	private String name;
	
	/**
	 * The value.
	 */
	private String value;
	
	/**
	 * Creates a new name/value pair.
	 * @param name the name 
	 * @param value the value.
	 */
	public NameValuePair(String name, String value) {
		this.name = name.toLowerCase();
		this.value = value;
	}
	
	/**
	 * @return the name (all lower-case)
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return the value 
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getClass().getName() + "("
			+ name + separator + value + ")"; 
	}

	/**
	 * Decodes a stored string.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 38;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 118;
				break;
			case 3:
				key = 90;
				break;
			default:
				key = 68;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
