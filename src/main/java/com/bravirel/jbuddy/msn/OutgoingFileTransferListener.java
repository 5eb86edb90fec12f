/*
 * Turns transfer-layer callbacks for an OutgoingFileSession into FileSessionEvent notifications.
 * The begin, end and loss callbacks each build an event whose source is the owning session and
 * pass it to a listener from a static OutgoingFileSession accessor, one accessor per callback. For
 * a lost connection, the exception is first copied from the property map into the event.
 */
package com.bravirel.jbuddy.msn;

import com.bravirel.net2.AttributedPropertyMap;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;

public class OutgoingFileTransferListener extends com.bravirel.proto.transfer.event.TransferAdapter {
    private final OutgoingFileSession owner;
    /**
     * Property-map key for the exception that accompanies a lost connection; it is assigned once
     * by the static block below.
     */
    private static final String EXCEPTION_KEY;

    static {
        // Decodes the obfuscated constant.
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int mask;
            // The mask depends on position modulo 5, and positions with remainder 1 and remainder
            // 4 share the value 100; position 9 leaves remainder 4 and gets mask 100.
            switch (index % 5) {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 34;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        EXCEPTION_KEY = new String(chars).intern();
    }

    protected OutgoingFileTransferListener(OutgoingFileSession owner) {
        this.owner = owner;
    }

    public void transferStarted(AttributedPropertyMap props) {
        OutgoingFileSession.listenerForBegin(owner).beginTransfer(new FileSessionEvent(owner));
    }

    public void transferEnded(AttributedPropertyMap props) {
        OutgoingFileSession.listenerForEnd(owner).endTransfer(new FileSessionEvent(owner));
    }

    public void connectionLost(AttributedPropertyMap props) {
        FileSessionEvent evt = new FileSessionEvent(owner);

        // The value is cast to Exception, so any other type stored under this key fails here with
        // ClassCastException.
        evt.setException((Exception) props.get(OutgoingFileTransferListener.EXCEPTION_KEY));
        OutgoingFileSession.listenerForLoss(owner).lostConnection(evt);
    }
}
