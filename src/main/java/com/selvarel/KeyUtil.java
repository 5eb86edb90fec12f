package com.selvarel;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * wrapper for the Java security key system
 */
public class KeyUtil {

	private static KeyPairGenerator generator;

	private static KeyFactory factory;

	public static boolean enabled;

	static {
		try {
			generator = KeyPairGenerator.getInstance(decode(""));
			SecureRandom secureRandom = new SecureRandom();
			generator.initialize(2048, new SecureRandom(secureRandom.generateSeed(64)));
			factory = KeyFactory.getInstance(decode(""));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * XORs every character with a repeating five-value key.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 11;
				break;
			case 1:
				key = 84;
				break;
			case 2:
				key = 112;
				break;
			case 3:
				key = 29;
				break;
			default:
				key = 73;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static PublicKey decodePublicKey(byte[] publicKey) throws InvalidKeySpecException {
		return factory.generatePublic(new X509EncodedKeySpec(publicKey));
	}

	public static PrivateKey decodePrivateKey(byte[] privateKey) throws InvalidKeySpecException {
		return factory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
	}

	public static KeyPair generateKeyPair() {
		return generator.genKeyPair();
	}

}
