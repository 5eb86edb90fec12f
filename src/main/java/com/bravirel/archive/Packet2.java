/*
 * Holds one packet made of an integer type and an Attribute payload, read from a ByteReader or
 * written to a PacketWriter in the same little-endian layout. That layout is a four-byte type, the
 * payload's kind and flags bytes, a short-length string, then whatever the Attribute itself reads
 * or writes. The labels table supplies the extra argument for that string and the prefix used by
 * toString.
 */
package com.bravirel.archive;

import java.io.IOException;

class Packet2
{

    Packet2(ByteReader byteReader)
        throws IOException
    {
        byteReader.useLittleEndian();
        type = byteReader.readInt();
        // Java evaluates arguments left to right, so the kind byte, flags byte and string are
        // consumed in that order before Attribute.read takes the remaining bytes; writeTo emits
        // them in the same order.
        payload = Attribute.read(byteReader.readByte(), byteReader.readByte(), byteReader.readShortLengthString(labels[0], true), byteReader);
    }

    Packet2(int type, Attribute payload)
    {
        this.type = type;
        this.payload = payload;
    }

    Attribute getPayload()
    {
        return payload;
    }

    int getType()
    {
        return type;
    }

    public String toString()
    {
        return (new StringBuffer()).append(labels[1]).append(type).append("").append(payload).append("").toString();
    }

    void writeTo(PacketWriter packetwriter)
    {
        // Byte order is set before anything is written so the type integer matches the
        // little-endian read in the constructor.
        packetwriter.useLittleEndian();
        packetwriter.writeInt(type);
        packetwriter.writeByte(payload.getKind());
        packetwriter.writeByte(payload.getFlags());
        try
        {
            packetwriter.writeShortLengthString(payload.getValue(), labels[0], true);
        }
        catch(IOException _ex)
        {
            // If writing with labels[0] throws, the string is written by the default variant
            // instead, so the packet is still written in full.
            packetwriter.writeShortLengthStringDefault(payload.getValue());
        }
        payload.writeTo(packetwriter);
    }

    private int type;
    private Attribute payload;
    /**
     * Filled by the static block: index 0 is passed to the short-length string read and write,
     * index 1 prefixes toString.
     */
    private static final String labels[];

    // XOR-decoded label table
    static 
    {
        String s = "";
        char ac[] = s.toCharArray();
        int j = 0;
        int k = ac.length;
        if(k > 0)
        do
        {
            char c = ac[j];
            char c1;
            switch(j % 5)
            {
            case 0: // '\0'
                c1 = 's';
                break;

            case 1: // '\001'
                c1 = '}';
                break;

            case 2: // '\002'
                c1 = 'd';
                break;

            case 3: // '\003'
                c1 = '\036';
                break;

            default:
                c1 = '3';
                break;
            }
            // Each character is XORed with a key chosen by its position modulo 5, so positions 0
            // and 5 share a key.
            ac[j] = (char)(c ^ c1);
            j++;
        } while(j < k);
        String s1 = (new String(ac)).intern();
        s = "";
        ac = s.toCharArray();
        j = 0;
        k = ac.length;
        if(k > 0)
        do
        {
            char c = ac[j];
            char c1;
            switch(j % 5)
            {
            case 0: // '\0'
                c1 = 's';
                break;

            case 1: // '\001'
                c1 = '}';
                break;

            case 2: // '\002'
                c1 = 'd';
                break;

            case 3: // '\003'
                c1 = '\036';
                break;

            default:
                c1 = '3';
                break;
            }
            ac[j] = (char)(c ^ c1);
            j++;
        } while(j < k);
        String s3 = (new String(ac)).intern();
        labels = (new String[] {
            s1, s3
        });
    }
}
