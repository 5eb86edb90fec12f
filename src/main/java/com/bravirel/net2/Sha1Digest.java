/*
 * Computes a 20-byte SHA-1 hash of bytes fed through update, which packs them into data and runs
 * processBlock on each full 64-byte block. digest pads the message, appends its bit length, emits
 * finalHash as bytes, then resets so the object can hash another message.
 */
package com.bravirel.net2;

/**
 * An implementation of the SHA-1 message digest algorithm.
 */

public class Sha1Digest {
  private long[] finalHash = new long[5];
  private long[] data = new long[80];
  
  /** byte position within the current 64-byte block */
  public int bufferOffset;
  // message length counters; lengthLow counts bits
  public long lengthHigh;
  public long lengthLow;

  public Sha1Digest() {
    reset();
  }

  /**
   * Valid for 32-bit inputs and shifts 1 to 31; for example rotateLeft(0x80000000, 1) is 1.
   */
  static long rotateLeft(long number, int shift) {
    return ((number << shift) | (number >> (32 - shift))) & 0xFFFFFFFFL;
  }
  
  public void reset() {
    bufferOffset = 0;
    lengthLow = lengthHigh = 0;

    finalHash[0] = 0x67452301L;
    finalHash[1] = 0xefcdab89L;
    finalHash[2] = 0x98badcfeL;
    finalHash[3] = 0x10325476L;
    finalHash[4] = 0xc3d2e1f0L;

    for (int i = 0; i < 80; i++) 
      { data[i] = 0; }
  }

  public void update(byte b) {
    byte[] array = new byte[] {b};
    update(array, 1);
  }
  
  public void update(byte[] array, int len) {
    for (int i = 0; i < len; i++) {
      // Shifting the word left a byte before OR-ing keeps bytes big-endian: 0x61, 0x62, 0x63, 0x64
      // at offsets 0 to 3 leave data[0] = 0x61626364.
      data[bufferOffset / 4] = 0xFFFFFFFFL & (data[bufferOffset / 4] << 8);
      data[bufferOffset / 4] |= (0xFF & array[i]);

      if (++bufferOffset % 64 == 0) {
        processBlock();
        bufferOffset = 0;
      }
    
      lengthLow = (lengthLow + 8) & 0xFFFFFFFFL;
      // A wrap of lengthLow past 32 bits, such as 0xFFFFFFF8 + 8 becoming 0, leaves a value below
      // 8 and carries one into lengthHigh.
      lengthHigh += (lengthLow < 8) ? 1 : 0;
    }
  }
  
  public byte[] digest() {
    byte[] padding = new byte[] {(byte)0x80};
    // The length is captured before padding, because the padding bytes also go through update and
    // advance the counters.
    byte[] lastBlocks = new byte[8];

    // message length, big-endian: high word then low word
    lastBlocks[0] = (byte) (255 & (lengthHigh >> (4 * 6) & 0xFFL & 0xFFL));
    lastBlocks[1] = (byte) (255 & (lengthHigh >> (4 * 4) & 0xFFL & 0xFFL));
    lastBlocks[2] = (byte) (255 & (lengthHigh >> (4 * 2) & 0xFFL & 0xFFL));
    lastBlocks[3] = (byte) (255 & (lengthHigh >> (4 * 0) & 0xFFL & 0xFFL));
    lastBlocks[4] = (byte) (255 & (lengthLow >> (4 * 6) & 0xFFL & 0xFFL));
    lastBlocks[5] = (byte) (255 & (lengthLow >> (4 * 4) & 0xFFL & 0xFFL));
    lastBlocks[6] = (byte) (255 & (lengthLow >> (4 * 2) & 0xFFL & 0xFFL));
    lastBlocks[7] = (byte) (255 & (lengthLow >> (4 * 0) & 0xFFL & 0xFFL));
    
    update(padding[0]);
    // Zeros run until offset 56, leaving room for the 8 length bytes; if 0x80 lands at offset 56
    // or later, this wraps through a processed block first, giving two final blocks.
    while (bufferOffset != (64 - 8)) 
      { update((byte) 0); }
    update(lastBlocks, 8);
    
    // construct final outBytes
    int hashSize = 160/8;
    byte[] outBytes = new byte[hashSize];
    for (int i = 0; i < hashSize; i++) {
      // Each word gives its top byte and then shifts left a byte, so four passes emit it most
      // significant byte first.
      outBytes[i] = (byte)(finalHash[i / 4] >> 4*6 & 0xFFL);
      finalHash[i / 4] = 0xFFFFFFFFL & (finalHash[i / 4] << 8);
    }
    
    // reset state for the next message
    reset();
    return outBytes;
  }
  
  void processBlock() {
    // expand the 16 block words into 80 words of 32 bits each
    long a = 0, b = 0, c = 0, d = 0, e = 0, temp = 0;

    for (int i = 16; i <= 79; i++) {
      data[i] = rotateLeft(data[i-3] ^ data[i-8] ^ data[i-14] ^ data[i-16], 1);
    }
    
    a = finalHash[0];
    b = finalHash[1];
    c = finalHash[2];
    d = finalHash[3];
    e = finalHash[4];

    for (int i = 0; i <= 19; i++) {
      temp = (rotateLeft(a,5) + ((b & c) ^ (b & d) ^ d) + e + data[i] + 0x5a827999L) & 0xFFFFFFFFL;
      e = d;
      d = c;
      c = rotateLeft(b,30);
      b = a;
      a = temp;
    }

    for (int i = 20; i <= 39; i++) {
      temp = (rotateLeft(a,5) + (b ^ c ^ d) + e + data[i] + 0x6ED9eba1L) & 0xFFFFFFFFL;
      e = d;
      d = c;
      c = rotateLeft(b,30);
      b = a;
      a = temp;
    }

    for (int i = 40; i <= 59; i++) {
      temp = (rotateLeft(a,5) + (((b | c) & d) | (b & c)) + e + data[i] + 0x8f1bbcdcL) & 0xFFFFFFFFL;
      e = d;
      d = c;
      c = rotateLeft(b,30);
      b = a;
      a = temp;
    }

    for (int i = 60; i <= 79; i++) {
      temp = (rotateLeft(a,5) + (b ^ c ^ d) + e + data[i] + 0xca62c1d6L) & 0xFFFFFFFFL;
      e = d;
      d = c;
      c = rotateLeft(b,30);
      b = a;
      a = temp;
    }

    // Adding modulo 2^32 chains this block onto the blocks before it.
    finalHash[0] = (finalHash[0] + a) & 0xFFFFFFFFL;
    finalHash[1] = (finalHash[1] + b) & 0xFFFFFFFFL;
    finalHash[2] = (finalHash[2] + c) & 0xFFFFFFFFL;
    finalHash[3] = (finalHash[3] + d) & 0xFFFFFFFFL;
    finalHash[4] = (finalHash[4] + e) & 0xFFFFFFFFL;
  }
  
}
