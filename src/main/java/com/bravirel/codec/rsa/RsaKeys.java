/*
 * Keeps one shared RSA-style key-pair generator and one key factory, both built once in the static
 * initializer when the class loads. decodePublicKey and decodePrivateKey turn encoded key bytes
 * into key objects through the factory, and generateKeyPair draws new pairs from the generator. If
 * either algorithm lookup fails, class loading fails, so no method runs without both fields set.
 */
package com.bravirel.codec.rsa;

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

public class RsaKeys {

    public static boolean enabled;

    private static KeyPairGenerator keyPairGenerator;

    private static KeyFactory keyFactory;

    static {
        try {
            keyPairGenerator = KeyPairGenerator.getInstance(decrypt("".toCharArray()));
            SecureRandom random = new SecureRandom();
            // The generator is sized for 2048-bit keys and seeded from 64 bytes from generateSeed;
            // every pair from generateKeyPair uses this setting.
            keyPairGenerator.initialize(2048, new SecureRandom(random.generateSeed(64)));
        } catch (NoSuchAlgorithmException e) {
            // Only the message of the lookup failure reaches the RuntimeException, which surfaces
            // as an initializer error on first use of the class.
            throw new RuntimeException(e.getMessage());
        }
        try {
            keyFactory = KeyFactory.getInstance(decrypt("".toCharArray()));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decrypt(char[] chars) {
        // Each char is XORed in place with a key picked by its index modulo 5, e.g. index 7 gives
        // 7 % 5 = 2 and key 98; the passed array is overwritten and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static PublicKey decodePublicKey(byte[] b) throws InvalidKeySpecException {
        // Expects X.509 encoded bytes; bytes that don't parse raise InvalidKeySpecException.
        return keyFactory.generatePublic(new X509EncodedKeySpec(b));
    }

    public static PrivateKey decodePrivateKey(byte[] b) throws InvalidKeySpecException {
        // Expects PKCS#8 encoded bytes.
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(b));
    }

    public static KeyPair generateKeyPair() {
        return keyPairGenerator.genKeyPair();
    }
}
