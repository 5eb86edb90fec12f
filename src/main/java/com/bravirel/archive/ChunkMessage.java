package com.bravirel.archive;

import java.io.IOException;

public class ChunkMessage extends TypedMessage {
    private static final String[] strings;
    
    static {
        String[] decoded = new String[2];
        
        char[] c = "".toCharArray();
        
        for (int i = 0, m = c.length; i < m; i++)
            switch (i % 5) {
            case 0:
                c[i] ^= 0x66;
                break;
            case 1:
                c[i] ^= 0x18;
                break;
            case 2:
                c[i] ^= 0x61;
                break;
            case 3:
                c[i] ^= 0x3e;
                break;
            default:
                c[i] ^= 0x6f;
            }
        decoded[0] = (new String(c)).intern();
        
        c = "".toCharArray();
        
        for (int i = 0, m = c.length; i < m; i++)
            switch (i % 5) {
            case 0:
                c[i] ^= 0x66;
                break;
            case 1:
                c[i] ^= 0x18;
                break;
            case 2:
                c[i] ^= 0x61;
                break;
            case 3:
                c[i] ^= 0x3e;
                break;
            default:
                c[i] ^= 0x6f;
            }
        decoded[1] = (new String(c)).intern();
        
        strings = decoded;
    }

    ChunkMessage(String fileName) throws IOException {
        super(13, fileName);
    }

    public String toString() {
        return ChunkMessage.strings[1] 
                + getTypeCode() + ChunkMessage.strings[0] 
                + getDetail() + ChunkMessage.strings[0] 
                + getValue() + "";
    }
}
