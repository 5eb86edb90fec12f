package com.bravirel.comm.protocol.message;

import java.util.HashMap;
import java.util.Map;

/**
 * The body of a message as "Name: value" fields.
 */
public class Codec {

    protected final Map fields = new HashMap();

    Codec(String body) {
        String[] lines = body.split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                fields.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
    }

    /** @return the body decoder: a {@link Notice} when the body describes a session */
    public static Codec from(Message message) {
        Codec codec = new Codec(message.getBody());
        return codec.fields.containsKey(Notice.SESSION_ID) ? new Notice(message.getBody()) : codec;
    }
}
