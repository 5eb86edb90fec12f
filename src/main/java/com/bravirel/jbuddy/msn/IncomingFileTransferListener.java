/*
 * Turns transfer-layer callbacks for an MsnFileSession into FileSessionEvent notifications. Each
 * overridden adapter method builds an event whose source is the owning session and passes it to a
 * listener obtained from a static accessor on MsnFileSession. For a lost connection, the exception
 * is also copied from the callback's property map into the event.
 */
package com.bravirel.jbuddy.msn;

import com.bravirel.net2.AttributedPropertyMap;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;

public class IncomingFileTransferListener extends com.bravirel.proto.transfer.event.TransferAdapter {
    private final MsnFileSession owner;
    /**
     * Key in the callback's property map under which the exception for a lost connection is
     * stored; it is assigned once by the static block below.
     */
    private static final String EXCEPTION_KEY;

    static {
        // Decodes the obfuscated constant.
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int mask;
            // Each character is XORed with a mask chosen by its position modulo 5, so the masks
            // repeat every five characters; position 7 leaves remainder 2 and gets mask 77.
            switch (index % 5) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 56;
                    break;
                default:
                    mask = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        EXCEPTION_KEY = new String(chars).intern();
    }

    protected IncomingFileTransferListener(MsnFileSession owner) {
        this.owner = owner;
    }

    public void transferStarted(AttributedPropertyMap props) {
        MsnFileSession.getListener(owner).beginTransfer(new FileSessionEvent(owner));
    }

    public void transferEnded(AttributedPropertyMap props) {
        MsnFileSession.getSessionListener(owner).endTransfer(new FileSessionEvent(owner));
    }

    public void connectionLost(AttributedPropertyMap props) {
        FileSessionEvent evt = new FileSessionEvent(owner);

        // The stored value is cast to Exception before it is attached, so any other type stored
        // under this key fails here with ClassCastException.
        evt.setException((Exception) props.get(IncomingFileTransferListener.EXCEPTION_KEY));
        MsnFileSession.getFileSessionListener(owner).lostConnection(evt);
    }
}
