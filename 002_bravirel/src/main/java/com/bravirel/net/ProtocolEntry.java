package com.bravirel.net;

import java.io.IOException;

class ProtocolEntry
{
    ProtocolEntry(int type, Body packet)
    {
        this.type = type;
        body = packet;
    }
    
    ProtocolEntry(DataReader in) throws IOException
    {
        in.setBigEndian();
        type = in.readInt();
        body = Body.read(in.readUnsignedByte(), in.readUnsignedByte(), in.readShortString(strings[0], true), in); 
    }
    
    Body getBody() { return body; }
    int getType() { return type; }
    
    public String toString() { return strings[1] + type + "" + body + ""; }
    
    void write(DataWriter out)
    {
        out.disable();
        out.writeInt(type);
        out.writeByte(body.getCode());
        out.writeByte(body.getSubCode());
        try {
            out.writeString16Flag(body.getText(), strings[0], true);
        } catch (IOException iox) {out.writeString16Plain(body.getText());}
        body.write(out);
    }
    
    private Body body;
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
