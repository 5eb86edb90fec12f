/*
 * Holds a string value paired with a boolean flag, in one packet layout for reading and writing.
 * The layout is an unsigned byte for the flag, followed by a short-length string written with the
 * terminated option. toString returns a single class-wide label built once in the static
 * initializer, never the value.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;

import java.io.IOException;

public class Attribute {

	private String value;
	private boolean flag;

	public Attribute(String value) {
		this.value = value;
	}

	Attribute(ByteReader reader) throws IOException {
		// Any nonzero byte reads as true; writeTo emits only 0 or 1.
		flag = reader.readUnsignedByte() != 0;
		value = reader.readShortLengthStringTerminated(true);
	}

	public String getValue() {
		return value;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean newValue) {
		flag = newValue;
	}

	/**
	 * The same label for every instance; the value and flag are not included.
	 */
	public String toString() {
		return label;
	}

	void writeTo(PacketWriter writer) {
		writer.writeByte(flag ? 1 : 0);
		writer.writeShortLengthStringTerminated(value, true);
	}

	private static final String label;

	// XOR-decodes the toString label
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		// decode starts true only for a single character. Each pass with decode set XORs one
		// character with a key picked by index mod 5 and advances; the next pass checks the end
		// and re-arms decode. So each character is XORed exactly once, and a zero-length array
		// ends at once.
		boolean decode = length <= 1 && length > 0;
		while (true) {
			if (decode) {
				int key;
				switch (index % 5) {
					case 0:
						key = 2;
						break;
					case 1:
						key = 12;
						break;
					case 2:
						key = 22;
						break;
					case 3:
						key = 61;
						break;
					default:
						key = 11;
						break;
				}

				chars[index] = (char) (chars[index] ^ key);
				++index;
				decode = false;
				continue;
			}
			if (length <= index) {
				label = new String(chars).intern();
				break;
			}
			decode = true;
		}
	}

}
