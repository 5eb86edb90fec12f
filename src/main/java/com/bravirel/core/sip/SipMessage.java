package com.bravirel.core.sip;

import com.bravirel.metrics.SipMessageFactory;

import javax.sip.header.CSeqHeader;
import javax.sip.header.FromHeader;
import javax.sip.message.Message;

/** A SIP request or answer as a client's handlers see it. */
public class SipMessage {
    final Message message;

    SipMessage(Message message) {
        this.message = message;
    }

    /** @return the JAIN-SIP message, to read or set its headers */
    public Message getMessage() {
        return message;
    }

    /** @return the method of the request, or of the request an answer answers */
    public String getMethod() {
        return ((CSeqHeader) message.getHeader(CSeqHeader.NAME)).getMethod();
    }

    /** @return the name of the sender's user, user@host:port */
    public String getSender() {
        return Transport.toName(((FromHeader) message.getHeader(FromHeader.NAME)).getAddress());
    }

    /** @return the body as text, empty when there is none */
    public String getText() {
        return SipMessageFactory.getText(message);
    }

    public String toString() {
        String text = message.toString();
        return text.substring(0, text.indexOf('\r'));
    }
}
