/*
 * Pairs an integer type code with a byte payload. A ByteReader constructor reads a short type and
 * then the bytes, and writeTo emits the type as a short followed by the bytes through
 * writeShortLengthBytes. Other constructors build the payload from text, a single byte, an int or
 * a short. Accessors read the payload back as an int or as text.
 */
package com.bravirel.archive;

import com.bravirel.net.Utils;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TaggedBytes {
   /**
    * Holds the caller's array when one is passed in, without copying it, and getData returns this
    * same array, so changes on either side are shared.
    */
   private byte[] data;
   private int type;

   public TaggedBytes(ByteReader stream) throws IOException {
      this.type = stream.readShort();
      this.data = stream.readBytes();
   }

   /**
    * Clones the payload, so the copy and the source never share an array.
    */
   public TaggedBytes(TaggedBytes bytes) {
      this.type = bytes.type;
      this.data = bytes.data.clone();
   }

   public TaggedBytes(int type) {
      this(type, new byte[0]);
   }

   public TaggedBytes(int type, byte[] data) {
      this.type = type;
      this.data = data;
   }

   public TaggedBytes(int type, String text, String encoding) throws UnsupportedEncodingException {
      this.type = type;
      this.data = text.getBytes(encoding);
   }

   public TaggedBytes(int type, String text) {
      this.type = type;

      try {
         this.data = text.getBytes(Utils.defaultEncoding);
      } catch (UnsupportedEncodingException e) {
      }
   }

   public TaggedBytes(int type, byte value) {
      this(type, new byte[]{value});
   }

   /**
    * Encodes the value through PacketWriter; intValue decodes it again with readInt when the
    * payload length is 4.
    */
   public TaggedBytes(int type, int value) {
      this.type = type;
      PacketWriter stream = new PacketWriter();
      stream.writeInt(value);
      this.data = stream.toByteArray();
   }

   public TaggedBytes(int type, short value) {
      this.type = type;
      PacketWriter stream = new PacketWriter();
      stream.writeShort(value);
      this.data = stream.toByteArray();
   }

   @Override
   public boolean equals(Object other) {
      boolean isTagged = other instanceof TaggedBytes;
      if (ByteReader.altFlow) {
         return isTagged;
      }

      return isTagged && this.sameAs((TaggedBytes)other);
   }

   /**
    * Requires the same type and element-wise equal payloads.
    */
   public boolean sameAs(TaggedBytes bytes) {
      if (ByteReader.altFlow) {
         return (this.type & 1) != 0;
      }

      return this.type == bytes.type && Arrays.equals(this.data, bytes.data);
   }

   @Override
   public String toString() {
      // Prints the label followed by the type in hex, for example type 255 gives "ff".
      return new StringBuffer().append(label).append(Integer.toHexString(this.type)).append("").toString();
   }

   public byte[] getData() {
      return this.data;
   }

   public int getType() {
      return this.type;
   }

   /**
    * Decodes by payload length: one byte is read unsigned, so {0x80} gives 128; two bytes use
    * readShort; four bytes use readInt; any other length gives 0.
    */
   public int intValue() {
      int length = this.data.length;
      if (ByteReader.altFlow) {
         return length;
      }

      switch(length) {
         case 1:
            return this.data[0] & 255;
         case 2:
            try {
               return this.openStream().readShort();
            } catch (IOException e) {
            }
            // a failed two-byte read falls through to the four-byte attempt
         case 4:
            try {
               return this.openStream().readInt();
            } catch (IOException e) {
            }
            // a failed read yields 0
         default:
            return 0;
      }
   }

   public String asString(String charset) throws UnsupportedEncodingException {
      return new String(this.data, charset);
   }

   /**
    * Returns an empty string where asString would throw for an unsupported encoding.
    */
   public String asText() {
      try {
         return new String(this.data, Utils.defaultEncoding);
      } catch (UnsupportedEncodingException e) {
         return "";
      }
   }

   public void writeTo(PacketWriter stream) {
      stream.writeShort(this.type);
      stream.writeShortLengthBytes(this.data);
   }

   /**
    * Creates a new ByteReader for each call, so intValue's reads don't share a reader.
    */
   public ByteReader openStream() {
      return new ByteReader(this.data);
   }

   private static final String label;

   static {
      char[] chars = "".toCharArray();
      int i = 0;

      // XOR-decodes the embedded text with a repeating five-value key
      if (chars.length > 0) do {
         int key;
         // The key cycles every five chars, chosen by i % 5.
         switch(i % 5) {
            case 0:
               key = 82;
               break;
            case 1:
               key = 38;
               break;
            case 2:
               key = 97;
               break;
            case 3:
               key = 69;
               break;
            default:
               key = 63;
               break;
         }

         chars[i] = (char)(chars[i] ^ key);
         i++;
      } while (i < chars.length);

      label = new String(chars).intern();
   }
}
