/*
 * Holds a numeric type with an Attribute body and converts it to and from a little-endian layout:
 * int type, kind byte, flags byte, a short-length-prefixed value string, then the body's own
 * payload. The reading constructor and write follow the same field order, so a change to one needs
 * the matching change in the other.
 */
package com.bravirel.net;

import com.bravirel.archive.Attribute;
import com.bravirel.archive.ByteReader;
import com.bravirel.archive.PacketWriter;

import java.io.IOException;

class ProtocolEntry
{
    ProtocolEntry(int type, Attribute body)
    {
        this.type = type;
        this.body = body;
    }
    
    ProtocolEntry(ByteReader in) throws IOException
    {
        in.useLittleEndian();
        type = in.readInt();
        // Java evaluates arguments from left to right, so kind is read before flags and then the
        // string, matching the order that write emits them.
        body = Attribute.read(in.readUnsignedByte(), in.readUnsignedByte(), in.readShortLengthString(strings[0], true), in); 
    }
    
    Attribute getBody() { return body; }
    int getType() { return type; }
    
    public String toString() { return strings[1] + type + "" + body + ""; }
    
    void write(PacketWriter out)
    {
        out.useLittleEndian();
        out.writeInt(type);
        out.writeByte(body.getKind());
        out.writeByte(body.getFlags());
        try {
            // If this write throws, the default string writer is used instead, so write itself
            // never propagates the IOException.
            out.writeShortLengthString(body.getValue(), strings[0], true);
        } catch (IOException iox) {out.writeShortLengthStringDefault(body.getValue());}
        body.writeTo(out);
    }
    
    private Attribute body;
    private int type;
    
    // Undoes the XOR masking applied to the string constants.
    private static String decode(String s)
    {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 15; break;
                case 1: key = 119; break;
                case 2: key = 4; break;
                case 3: key = 8; break;
                default: key = 100; break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
    
    private static final String[] strings = new String[] {
        decode(""),
        decode("")
    };
}
