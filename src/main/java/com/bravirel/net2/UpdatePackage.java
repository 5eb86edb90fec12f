package com.bravirel.net2;

/**
 * A downloaded update.
 */
class UpdatePackage {
    private final String name;
    private final byte[] data;

    UpdatePackage(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    String getName() {
        return name;
    }

    /**
     * The package is genuine when the SHA-1 digest of the key followed by its
     * data, in hexadecimal, is the token.
     */
    boolean verify(String key, String token) {
        Sha1Digest digest = new Sha1Digest();
        byte[] keyBytes = key.getBytes();
        digest.update(keyBytes, keyBytes.length);
        digest.update(data, data.length);
        byte[] hash = digest.digest();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            hex.append(Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(1));
        }
        return hex.toString().equalsIgnoreCase(token);
    }
}
