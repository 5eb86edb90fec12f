/*
 * Frames each message as a little-endian short size, a kind byte and a body. read turns a frame
 * into a subclass chosen by a cipher flag, a mode and the kind, and subclasses produce frames
 * through writeFrame. The static mask and unmask XOR a byte array in groups of four bytes. Their
 * keys come from CHAR_TABLE and a seed that mask stores in the first four bytes and unmask reads
 * back. All string constants are produced by decodeString when the class loads.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;

import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Base class for all messages.
 */
public abstract class Message2 {
    public static final int KIND_NONE = 0;
    public static final int KIND_FLAG = 1;
    public static final int KIND_INT = 2;
    public static final int KIND_LONG = 3;
    public static final int KIND_FLOAT = 4;
    public static final int KIND_STRING = 5;
    public static final int KIND_BYTES = 6;
    public static final int KIND_RAW = 0xFF;
    
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    static final Random RANDOM = new Random();
    
    /**
     * Built in the static block from seven decoded pieces. unmask indexes it with i & 255 and mask
     * with salt2, which is below 220.
     */
    static final char[] CHAR_TABLE;

    /**
     * Index 0 prefixes the unknown-mode error, index 1 the unknown-kind error, and index 2 is the
     * hex text that runTest passes to runHexTest.
     */
    private static final String[] STRINGS = {
    	decodeString(decodeChars("")),
    	decodeString(decodeChars("")),
    	decodeString(decodeChars("")),
    };

    static {
    	StringBuffer s = new StringBuffer();
    	s.append(decodeString(decodeChars("")));
    	s.append(decodeString(decodeChars("")));
    	s.append(decodeString(decodeChars("")));
    	s.append(decodeString(decodeChars("")));
    	s.append(decodeString(decodeChars("")));
    	s.append(decodeString(decodeChars("")));
    	s.append(decodeString(decodeChars("")));
    	CHAR_TABLE = s.toString().toCharArray();
    }

    private static void runHexTest(String s) throws IOException {
    	// Parses space-separated hex tokens into bytes, so "0a ff" becomes 0x0A and 0xFF. It then
    	// dumps them, unmasks them in place and dumps them again.
    	StringTokenizer t = new StringTokenizer(s, " ");
    	byte[] hex = new byte[t.countTokens()];
    	for (int i = 0; i < hex.length; i++) {
    		hex[i] = (byte)(Integer.parseInt(t.nextToken(), 16) & 0xFF);
    	}
    	Utils.hexDump(System.out, hex, "");
    	unmask(hex);
    	System.out.println();
    	Utils.hexDump(System.out, hex, "");
    }

    public static void runTest(String[] args) throws Throwable {
    	runHexTest(STRINGS[2]);
    }
    
    /**
     * Reads the size short, then the kind byte, then size - 1 body bytes, because the size counts
     * the kind byte. For example, size 5 with kind 2 in mode 1 under cipher yields an IntMessage
     * built from a 4-byte body. Any combination that is not matched falls through to the
     * unknown-kind exception.
     */
    public static Message2 read(ByteReader reader, int mode, boolean cipher) throws IOException {
        // Set byte order
        reader.useLittleEndian();

        // Read preamble
        int size = reader.readShort();
        int kind = reader.readUnsignedByte();
        byte[] body = reader.readBytes(size - 1);
        ByteReader bodyReader = new ByteReader(body);
        bodyReader.useLittleEndian();

        // Construct message
        if (cipher) {
            switch (mode) {
                // Mode 0 matches no kind, so it ends in the unknown-kind exception rather than the
                // unknown-mode one.
                case 0:
                    break;
                case Message2.MODE_ONE:
                    switch (kind) {
                        case Message2.KIND_NONE:
                            return new NoneMessage(bodyReader);
                        case Message2.KIND_FLAG:
                            return new FlagMessage(bodyReader);
                        case Message2.KIND_INT:
                            return new IntMessage(bodyReader);
                        case Message2.KIND_LONG:
                            return new LongMessage(bodyReader);
                        case Message2.KIND_FLOAT:
                            return new FloatMessage(bodyReader);
                        case Message2.KIND_STRING:
                            return new StringMessage(bodyReader);
                        case Message2.KIND_BYTES:
                            // BytesMessage and ModeTwoIntMessage get the raw body array rather
                            // than bodyReader.
                            return new BytesMessage(body);
                    }
                    break;
                case Message2.MODE_TWO:
                    switch (kind) {
                        case Message2.KIND_INT:
                            return new ModeTwoIntMessage(body);
                        case Message2.KIND_LONG:
                            return new ModeTwoLongMessage(bodyReader);
                    }
                    break;
                default:
                    throw new IOException(STRINGS[0] + mode);
            }
        } else {
            // Without cipher the mode is ignored, and only flag and raw kinds are accepted.
            switch (kind) {
                case Message2.KIND_FLAG:
                    return new PlainFlagMessage(bodyReader);
                case Message2.KIND_RAW:
                    return new PlainRawMessage(bodyReader);
            }
        }
        throw new IOException(STRINGS[1] + Integer.toHexString(kind));
    }
    
    /**
     * Works in place and returns the same array. The seed is 1734701672 times the length, plus the
     * little-endian int in bytes 0 to 3, with int overflow wrapping.
     */
    static byte[] unmask(byte[] data) throws IOException {
    	int length = data.length;
        
        // Get encryption seed

    	int seed = (1734701672 * length) +
    			(((data[3] & 0xFF) << 24) |
    			((data[2] & 0xFF) << 16) |
    			((data[1] & 0xFF) << 8) |
    			(data[0] & 0xFF));

    	// Decrypt payload

		for (int i = 4; i < ((length + 3) / 4); i++) {
	    	// The body moves i three times and the loop header once more, so each pass XORs four
	    	// consecutive bytes starting at i with the bytes of wordKey, lowest first. For
	    	// example, the pass that starts at i = 4 covers bytes 4 to 7, and the next pass starts
	    	// at 8.
	    	int wordKey = (seed + CHAR_TABLE[i & 255]) & 0xFFFFFFFF;

	    	data[i++] ^= (wordKey & 0xFF);
	    	data[i++] ^= ((wordKey >> 8) & 0xFF);
	    	data[i++] ^= ((wordKey >> 16) & 0xFF);
	    	data[i] ^= ((wordKey >> 24) & 0xFF);
		}

        return data;
	}

    /**
     * Picks offset from 10 up to limit - 1, where limit is the smaller of the length and 255. For
     * example, length 50 with salt1 100 gives 100 % 40 + 10 = 20. A length of 10 or less makes
     * limit - 10 zero or negative, so the modulo throws or gives a bad offset. The seed also mixes
     * in bytes 4 and 6.
     */
    static byte[] mask(byte[] data) {
    	Random random = new Random();
    	
    	int length = data.length;
        int salt1 = random.nextInt(32767);
        int limit = (length < 255) ? length : 255;
        int offset = salt1 % (limit - 10) + 10;
        int check = data[offset] ^ 0xFF;
        int salt2 = random.nextInt(32767) % 220;

        // Generate encryption seed, mixed with header bytes 4 and 6
        
        int seed = ((offset << 24) | (check << 16) | (salt2 << 8) | (CHAR_TABLE[salt2] ^ 0xFF))
        		^ (((data[4] & 0xFF) << 24) | ((data[6] & 0xFF) << 16) | ((data[4] & 0xFF) << 8) |
        		(data[6] & 0xFF));
        
        // Wraps on overflow, like the seed sum in unmask.
        int key = (1734701672 * length) + seed;

        // Encrypt payload
		
		for (int i = 0; i < ((length + 3) / 4); i++) {
	    	// Same four-byte grouping as unmask, but starting at byte 0.
	    	int wordKey = key + CHAR_TABLE[i & 255];

	    	data[i++] ^= (wordKey & 0xFF);
	    	data[i++] ^= ((wordKey >> 8) & 0xFF);
	    	data[i++] ^= ((wordKey >> 16) & 0xFF);
	    	data[i] ^= ((wordKey >> 24) & 0xFF);
		}

		// Save seed

        data[3] = (byte) ((seed >> 24) & 0xFF);
        // Together with the line above, stores the seed little-endian in bytes 0 to 3 after the
        // XOR pass, overwriting them so that unmask can read the seed back.
        data[2] = (byte) ((seed >> 16) & 0xFF);
        data[1] = (byte) ((seed >> 8) & 0xFF);
        data[0] = (byte) (seed & 0xFF);

        return data;
	}

    public abstract void writeTo(PacketWriter writer);
    
    public abstract int getKind();
    
    /** Writes the size, the kind and the body, as {@link #read} reads them. */
    void writeFrame(PacketWriter writer, PacketWriter body) {
        writer.useLittleEndian();
        // The size counts the kind byte as well, which mirrors the size - 1 in read. An IntMessage
        // body of 4 bytes gives a size of 5.
        writer.writeShort(body.size() + 1);
        writer.writeByte(getKind());
        writer.writeBytes(body.toByteArray());
    }

    public byte[] toByteArray() {
        // Frames the message into a fresh writer, so the result is exactly one frame.
        PacketWriter writer = new PacketWriter();
        writeTo(writer);
        return writer.toByteArray();
    }

	private static char[] decodeChars(String s) {
		char[] x = s.toCharArray();
		// Only an array of exactly one char is changed, and only its single char is XORed with
		// 0x23. Longer or empty arrays come back unchanged.
		if (x.length < 2 && x.length > 0) {
			x[0] ^= 0x23;
		}
		return x;
	}

	private static String decodeString(char[] chars) {
		// Each char is XORed with one of five keys chosen by its position modulo 5. The result is
		// interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 121;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 77;
					break;
				default:
					key = 35;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
