/*
 * Derives three integer checks from a key by hashing one 64-character block three times.
 * computeChecks copies up to 64 key characters into the block and, before each hash, refills the
 * rest from a different padding string. It then offsets the three results into separate ranges.
 * hashChunk packs the block into sixteen 32-bit words, and transformBlock mixes them into a
 * four-word state in three passes of sixteen steps, driven by the static tables.
 */
package com.bravirel.codec;

public class KeyChecksum {
    /**
     * Picks which message word each step uses, read at offsets 0, 16 and 32 for the three passes.
     */
    private static int[] wordOrder;
    /**
     * Rotation amounts, four per pass, chosen by round modulo 4 at offsets 0, 4 and 8.
     */
    private static int[] rotations;
    private static long[] constants;
    private static final String[] strings;
    static {
        String[] tempStrings = new String[3];
        tempStrings[0] = ""
            ;
        tempStrings[1] = ""
            ;
        tempStrings[2] = ""
            ;
        strings = tempStrings;

        {
            int[] tempArray = new int[0];
            wordOrder = tempArray;
        }

        {
            int[] tempArray = new int[0];
            rotations = tempArray;
        }
    }

    static {
        {
            long[] tempArray = new long[3];
            tempArray[0] = 0;
            tempArray[1] = 1329931785;
            tempArray[2] = 1961659147;
            constants = tempArray;
        }
    }

    static public int[] computeChecks(String key) {
        int[] checks = new int[3];
        int length = 64;
        char[] scratch = new char[64];
        long[] checkAccum1 = new long[0];
        long[] checkAccum2 = new long[0];
        long[] checkAccum3 = new long[0];
        checks[2] = 0;
        checks[1] = 0;
        checks[0] = 0;

        // A null key is treated as empty, so padding fills the whole block.
        if (key == null) {
            length = 0;
        } else {
            length = key.length();
        }

        int size = length;
        int blockLen = scratch.length;

        int chunks;
        // Keys longer than 64 characters are cut, so only the first 64 take part.
        if (size > blockLen) {
            size = blockLen;
        }
        chunks = blockLen;

        // number of characters left to pad after the key
        blockLen = chunks - size;
        for (chunks = 0; chunks < size; chunks++)
            scratch[chunks] = key.charAt(chunks);


        // Only the tail after the key is rewritten, so the key characters stay the same across all
        // three hashes.
        if (blockLen > 0) {
            String pad = strings[1];
            for (int i = 0; i < blockLen; i++)
                scratch[size + i] = pad.charAt(i);

        }

        // hashChunk reduces its sum modulo 15000, so the offsets of 15000, 30000 and 45000 keep
        // the three checks apart.
        checks[0] = hashChunk(scratch, checkAccum1) + 15000;


        if (blockLen > 0) {
            String pad = strings[2];
            for (int i = 0; i < blockLen; i++)
                scratch[size + i] = pad.charAt(i);

        }

        checks[1] = hashChunk(scratch, checkAccum2) + 30000;


        // A collision is bumped by 13 so the first two checks differ.
        if (checks[1] == checks[0])
            checks[1] += 13;


        if (blockLen > 0) {
            String pad = strings[0];
            for (int i = 0; i < blockLen; i++)
                scratch[size + i] = pad.charAt(i);

        }

        checks[2] = hashChunk(scratch, checkAccum3) + 45000;


        // keep the third check distinct from the other two
        while (checks[2] == checks[0] || checks[2] == checks[1])
            checks[2] += 13;


        return checks;
    }

    /**
     * Reads block[0..63] as sixteen words and transforms output in place, so the caller's array is
     * modified. It returns the sum of its four words modulo 15000.
     */
    static private int hashChunk(char[] block, long[] output) {
        int length = 16;
        long[] msgBlock = new long[16];

        long[] state = output;
        for (int i = 0; i < length; i++)
            msgBlock[i] = 0;


        // pack the low bytes of four characters into each little-endian word
        for (int i = 0; i < length; i++) {
            int baseIndex = i * 4;
            // For the characters 'a','b','c','d' (0x61 to 0x64) the word is 0x64636261; & 0xFF
            // drops any bits of a character above its low byte.
            msgBlock[i] = ((long) block[baseIndex] & 0xFF) + (((long) block[baseIndex + 1] & 0xFF) << 8) + (((long) block[baseIndex + 2] & 0xFF) << 16) + (((long) block[baseIndex + 3] & 0xFF) << 24);
        }

        transformBlock(state, msgBlock);


        return (int) ((state[0] + state[1] + state[2] + state[3]) % 15000L);
    }

    static private long choose(long b, long c, long d) {
        // Bit select: each result bit comes from c where b has a 1 and from d where b has a 0; ~b
        // is masked back to 32 bits.
        return ((b & c) | ((~b) & 0xffffffffL & d)) & 0xffffffffL;
    }

    static private long majority(long b, long c, long d) {
        // Each result bit is 1 when at least two of the three input bits are 1.
        return ((b & c) | (b & d) | (c & d)) & 0xffffffffL;
    }

    static private long parity(long b, long c, long d) {
        return (b ^ c ^ d) & 0xffffffffL;
    }

    static private long rotateLeft32(long x, int n) {
        // Re-masks after the left shift so that bits pushed past bit 31 wrap to the bottom rather
        // than widening the long.
        return (((x << n) & 0xffffffffL) | ((x & 0xffffffffL) >>> (32 - n))) & 0xffffffffL;
    }

    static private void transformBlock(long[] state, long[] msgBlock) {
        int num_rounds = 4;
        long[] buffer = new long[4];

        for (int i = 0; i < num_rounds; i++)
            buffer[i] = state[i];


        for (int round = 0; round < 16; round++) {
            // Each step rewrites one of the four words in turn (round % 4), passing the next three
            // words in cyclic order to the mixing function.
            long bufferValue = buffer[(round) % 4] + choose(buffer[(round + 1) % 4], buffer[(round + 2) % 4], buffer[(round + 3) % 4]);
            buffer[round % 4] = rotateLeft32(bufferValue + msgBlock[wordOrder[0 + round]] + constants[0], rotations[0 + round % 4]);
        }

        for (int round = 0; round < 16; round++) {
            long bufferValue = buffer[(round) % 4] + majority(buffer[(round + 1) % 4], buffer[(round + 2) % 4], buffer[(round + 3) % 4]);
            buffer[round % 4] = rotateLeft32(bufferValue + msgBlock[wordOrder[16 + round]] + constants[1], rotations[4 + round % 4]);
        }

        for (int round = 0; round < 16; round++) {
            long bufferValue = buffer[(round) % 4] + parity(buffer[(round + 1) % 4], buffer[(round + 2) % 4], buffer[(round + 3) % 4]);
            buffer[round % 4] = rotateLeft32(bufferValue + msgBlock[wordOrder[32 + round]] + constants[2], rotations[8 + round % 4]);
        }

        // Adds the mixed words back into the caller's state, so the result depends on both the
        // block and the state's prior contents.
        for (int i = 0; i < num_rounds; i++)
            state[i] += buffer[i];

    }

}
