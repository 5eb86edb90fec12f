package com.bravirel.metrics;

import javax.sip.PeerUnavailableException;
import javax.sip.SipFactory;
import javax.sip.address.AddressFactory;
import javax.sip.header.HeaderFactory;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;

/** The JAIN-SIP factories that the SIP endpoints build their addresses, headers and messages with. */
public class SipMessageFactory
{
    public static final SipFactory sipFactory = SipFactory.getInstance();
    public static final AddressFactory addressFactory;
    public static final HeaderFactory headerFactory;
    public static final MessageFactory messageFactory;

    static
    {
        sipFactory.setPathName("gov.nist");
        try
        {
            addressFactory = sipFactory.createAddressFactory();
            headerFactory = sipFactory.createHeaderFactory();
            messageFactory = sipFactory.createMessageFactory();
        }
        catch (PeerUnavailableException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Sets the body of a message, of a content type such as text/plain. */
    public static void setContent(Message message, String contentType, String text) throws Exception
    {
        int slash = contentType.indexOf('/');
        message.setContent(text, headerFactory.createContentTypeHeader(contentType.substring(0, slash), contentType.substring(slash + 1)));
    }

    /** @return the body of a message as text, empty when it has none */
    public static String getText(Message message)
    {
        byte[] content = message.getRawContent();
        return content == null ? "" : new String(content);
    }
}
