package com.bravirel.archive;

/**
 * The login block of a connection's handshake: the cookie, as tag 6.
 */
public class PacketEncoder {
    private byte[] cookie;

    /** @param connection the connection that sends the handshake */
    public PacketEncoder(Object connection) {
    }

    public void setCookie(byte[] cookie) {
        this.cookie = cookie;
    }

    public void writeTo(PacketWriter writer) {
        if (cookie != null) new TaggedBytes(6, cookie).writeTo(writer);
    }
}
