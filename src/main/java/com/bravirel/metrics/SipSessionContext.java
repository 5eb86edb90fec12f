package com.bravirel.metrics;

import com.bravirel.markup.BlockingValue;

import gov.nist.javax.sip.header.AuthenticationHeader;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The SIP endpoint of a user on JAIN-SIP: its address, its credentials and the
 * stack that carries its requests over UDP. The answer to a request sent with
 * {@link #request} is waited for; the answers to the other requests, the
 * requests that arrive and the stack's other events go to the listener the
 * endpoint is opened with. A digest challenge is answered once, with the
 * credentials.
 */
public class SipSessionContext implements SipListener
{
    /** opaque flag; never set */
    static int mode;
    /** how long a request is waited for: 64 times the round trip of 500 ms (RFC 3261 timer F) */
    private static final long ANSWER_TIMEOUT = 32000;
    private static int stacks;
    private static final Random random = new Random();

    SipURI localUri;
    /** the name to authenticate as where it is not the user of the address */
    String authUser;
    final String password;
    private SipStack stack;
    private SipProvider provider;
    private SipListener listener;
    private long sequence;

    /**
     * @param port the port to take, or 0 for a free one
     */
    public SipSessionContext(String user, String password, String host, int port) throws Exception
    {
        this.password = password;
        localUri = SipMessageFactory.addressFactory.createSipURI(user, host);
        if (port == 0)
        {
            DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName(host));
            port = probe.getLocalPort();
            probe.close();
        }
        localUri.setPort(port);
    }

    /** @return the address of the user at this endpoint */
    public SipURI getLocalUri()
    {
        return localUri;
    }

    /** Starts the stack on the endpoint's address. */
    public synchronized void open(SipListener listener) throws Exception
    {
        this.listener = listener;
        Properties properties = new Properties();
        synchronized (SipSessionContext.class)
        {
            properties.setProperty("javax.sip.STACK_NAME", "sip" + ++stacks);
        }
        properties.setProperty("gov.nist.javax.sip.DELIVER_UNSOLICITED_NOTIFY", "true");
        stack = SipMessageFactory.sipFactory.createSipStack(properties);
        ListeningPoint point = stack.createListeningPoint(localUri.getHost(), localUri.getPort(), ListeningPoint.UDP);
        provider = stack.createSipProvider(point);
        provider.addSipListener(this);
        stack.start();
    }

    public synchronized void close()
    {
        if (stack != null)
        {
            stack.stop();
            stack = null;
        }
    }

    /** @return a request of a new call from this endpoint's user to the address */
    public Request createRequest(String method, SipURI to) throws Exception
    {
        HeaderFactory headers = SipMessageFactory.headerFactory;
        Address from = SipMessageFactory.addressFactory.createAddress(localUri);
        List via = new ArrayList();
        via.add(headers.createViaHeader(localUri.getHost(), localUri.getPort(), ListeningPoint.UDP, null));
        Request request = SipMessageFactory.messageFactory.createRequest(to, method, provider.getNewCallId(),
                headers.createCSeqHeader(nextSequence(), method), headers.createFromHeader(from, newTag()),
                headers.createToHeader(SipMessageFactory.addressFactory.createAddress(to), null), via,
                headers.createMaxForwardsHeader(70));
        request.addHeader(headers.createContactHeader(from));
        return request;
    }

    /** Sends a request; its answers go to the handler, or to the listener when the handler is no {@link BlockingValue}. */
    public ClientTransaction send(Request request, Object handler) throws Exception
    {
        ClientTransaction transaction = provider.getNewClientTransaction(request);
        transaction.setApplicationData(handler);
        transaction.sendRequest();
        return transaction;
    }

    /** Sends a request within a dialog. */
    public ClientTransaction send(Dialog dialog, Request request, Object handler) throws Exception
    {
        ClientTransaction transaction = provider.getNewClientTransaction(request);
        transaction.setApplicationData(handler);
        dialog.sendRequest(transaction);
        return transaction;
    }

    /** Cancels a request that has had no final answer. */
    public void cancel(ClientTransaction transaction) throws Exception
    {
        send(transaction.createCancel(), null);
    }

    /**
     * Sends a request and waits for its final answer.
     * @throws IOException if none comes
     */
    public ResponseEvent request(Request request) throws Exception
    {
        BlockingValue answer = new BlockingValue();
        send(request, answer);
        Object event = answer.getWithTimeout(ANSWER_TIMEOUT);
        if (!(event instanceof ResponseEvent))
        {
            throw new IOException("no answer to " + request.getMethod() + " " + request.getRequestURI());
        }
        return (ResponseEvent)event;
    }

    /** @return the transaction of a request that arrived, to answer it on */
    public ServerTransaction getTransaction(RequestEvent event) throws Exception
    {
        ServerTransaction transaction = event.getServerTransaction();
        return transaction != null ? transaction : provider.getNewServerTransaction(event.getRequest());
    }

    /** @return an answer to a request that arrived, from this endpoint */
    public Response createResponse(ServerTransaction transaction, int status) throws Exception
    {
        Response response = SipMessageFactory.messageFactory.createResponse(status, transaction.getRequest());
        ToHeader to = (ToHeader)response.getHeader(ToHeader.NAME);
        if (status > 100 && to.getTag() == null)
        {
            to.setTag(newTag());
        }
        response.addHeader(SipMessageFactory.headerFactory.createContactHeader(SipMessageFactory.addressFactory.createAddress(localUri)));
        return response;
    }

    /**
     * Answers a request, with a body of the content type when there is text.
     */
    public void respond(ServerTransaction transaction, int status, String contentType, String text) throws Exception
    {
        Response response = createResponse(transaction, status);
        if (text != null)
        {
            SipMessageFactory.setContent(response, contentType, text);
        }
        transaction.sendResponse(response);
    }

    private synchronized long nextSequence()
    {
        return ++sequence;
    }

    private static String newTag()
    {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /**
     * Repeats the request of a digest challenge with the authorization, unless it carried one already.
     * @return whether it was repeated
     */
    private boolean answerChallenge(ClientTransaction transaction, Response response)
    {
        Request request = (Request)transaction.getRequest().clone();
        boolean proxy = response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
        if (request.getHeader(AuthorizationHeader.NAME) != null || request.getHeader(ProxyAuthorizationHeader.NAME) != null)
        {
            return false;
        }
        try
        {
            AuthenticationHeader challenge = (AuthenticationHeader)response.getHeader(proxy ? ProxyAuthenticateHeader.NAME : WWWAuthenticateHeader.NAME);
            Challenge answer = new DigestAuthorizer(this, request.getMethod(), request.getRequestURI().toString());
            AuthorizationHeader authorization = proxy
                    ? SipMessageFactory.headerFactory.createProxyAuthorizationHeader(answer.getDescriptor())
                    : SipMessageFactory.headerFactory.createAuthorizationHeader(answer.getDescriptor());
            answer.authorize(challenge, authorization);
            request.setHeader(authorization);
            request.setHeader(SipMessageFactory.headerFactory.createCSeqHeader(nextSequence(), request.getMethod()));
            ((ViaHeader)request.getHeader(ViaHeader.NAME)).removeParameter("branch");
            send(request, transaction.getApplicationData());
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public void processResponse(ResponseEvent event)
    {
        ClientTransaction transaction = event.getClientTransaction();
        int status = event.getResponse().getStatusCode();
        if (transaction != null && (status == Response.UNAUTHORIZED || status == Response.PROXY_AUTHENTICATION_REQUIRED)
                && answerChallenge(transaction, event.getResponse()))
        {
            return;
        }
        if (transaction != null && transaction.getApplicationData() instanceof BlockingValue)
        {
            if (status >= 200)
            {
                ((BlockingValue)transaction.getApplicationData()).set(event);
            }
            return;
        }
        listener.processResponse(event);
    }

    public void processTimeout(TimeoutEvent event)
    {
        if (!event.isServerTransaction() && event.getClientTransaction().getApplicationData() instanceof BlockingValue)
        {
            ((BlockingValue)event.getClientTransaction().getApplicationData()).set(event);
            return;
        }
        listener.processTimeout(event);
    }

    public void processRequest(RequestEvent event)
    {
        listener.processRequest(event);
    }

    public void processIOException(IOExceptionEvent event)
    {
        listener.processIOException(event);
    }

    public void processTransactionTerminated(TransactionTerminatedEvent event)
    {
        listener.processTransactionTerminated(event);
    }

    public void processDialogTerminated(DialogTerminatedEvent event)
    {
        listener.processDialogTerminated(event);
    }
}
