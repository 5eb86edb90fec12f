/*
 * Bridges a client to a SIP endpoint held by a SipSessionContext, which is opened with this
 * transport passed in; outgoing requests and answers go through the context, and its events come
 * back through the process methods. Each arriving request except ACK gets a server transaction
 * carrying a ResponseTransaction and goes to one listener, chosen by whether its dialog belongs to
 * a Session. Afterwards it gets 200 unless it was already finally answered or is an INVITE outside
 * a session. Answers and timeouts of sent requests reach the RequestTransaction found as the
 * client transaction's application data.
 */
package com.bravirel.core.sip;

import com.bravirel.core.sip.event.DialogAdapter;
import com.bravirel.core.sip.event.Notification;
import com.bravirel.core.sip.event.NotificationAdapter;
import com.bravirel.core.sip.event.RequestAdapter;
import com.bravirel.core.sip.event.RequestTransaction;
import com.bravirel.core.sip.event.ResponseTransaction;
import com.bravirel.core.sip.event.TransactionAdapter;
import com.bravirel.core.sip.event.TransportAdapter;
import com.bravirel.metrics.SipMessageFactory;
import com.bravirel.metrics.SipSessionContext;

import java.io.IOException;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The SIP transport of a client: its endpoint, and the events of what passes
 * through it. A request that arrives within a session goes to the dialog
 * listener and then to its session; a NOTIFY outside the sessions to the
 * notification listener; any other to the request listener. A listener
 * answers what it hears of; a request other than an INVITE that none
 * answered is answered with 200 once it has been heard of.
 */
public class Transport implements SipListener {
    /**
     * Holds the endpoint; opening, closing, building and sending requests and answers all go
     * through it.
     */
    private final SipSessionContext context;
    /**
     * Each listener starts as a no-op adapter, so events that arrive before a setter is called are
     * dropped rather than hitting null.
     */
    private TransportAdapter transportListener = new TransportAdapter();
    private RequestAdapter requestListener = new RequestAdapter();
    private NotificationAdapter notificationListener = new NotificationAdapter();
    private TransactionAdapter transactionListener = new TransactionAdapter();
    private DialogAdapter dialogListener = new DialogAdapter();

    public Transport(SipSessionContext context) {
        this.context = context;
    }

    public void setTransportListener(TransportAdapter listener) {
        transportListener = listener;
    }

    public void setRequestListener(RequestAdapter listener) {
        requestListener = listener;
    }

    public void setNotificationListener(NotificationAdapter listener) {
        notificationListener = listener;
    }

    public void setTransactionListener(TransactionAdapter listener) {
        transactionListener = listener;
    }

    public void setDialogListener(DialogAdapter listener) {
        dialogListener = listener;
    }

    /** @return the name of the user at this transport, user@host:port */
    public String getName() {
        return toName(context.getLocalUri());
    }

    /**
     * Opens the endpoint; the transport listener hears whether it could.
     * @return whether it could
     */
    public boolean connect() {
        try {
            context.open(this);
        } catch (Exception e) {
            // A failed open is reported to the listener and returned as false, and the exception
            // does not reach the caller.
            transportListener.connectionFailed(this, e);
            return false;
        }
        transportListener.connected(this);
        return true;
    }

    public void disconnect() {
        context.close();
        transportListener.disconnected(this);
    }

    /** @return a session, not opened yet, with the user of the name */
    public Session createSession(String name) throws Exception {
        return new Session(this, toUri(name));
    }

    /** @return the session an INVITE that arrived offers, not answered yet */
    public Session openSession(SipRequest invite) throws Exception {
        return new Session(this, invite);
    }

    /** @return a request, out of any dialog, to the user of the name */
    public SipRequest createRequest(String method, String name) throws Exception {
        return new SipRequest(this, context.createRequest(method, toUri(name)), null);
    }

    /** Sends a request out of any dialog. */
    public ClientTransaction send(RequestTransaction transaction) throws Exception {
        return send(null, transaction);
    }

    ClientTransaction send(javax.sip.Dialog dialog, RequestTransaction transaction) throws Exception {
        Request request = (Request) transaction.getRequest().message;
        // A null dialog sends outside any dialog; otherwise the request goes within the given
        // dialog, as Session does for its in-session requests.
        ClientTransaction sent = dialog == null ? context.send(request, transaction) : context.send(dialog, request, transaction);
        transactionListener.requestCreated(transaction);
        return sent;
    }

    void cancel(ClientTransaction transaction) throws Exception {
        context.cancel(transaction);
    }

    void respond(SipRequest request, int status, String contentType, String text) throws Exception {
        Response response = createResponse(request, status);
        if (text != null) {
            SipMessageFactory.setContent(response, contentType, text);
        }
        respond(request, response);
    }

    Response createResponse(SipRequest request, int status) throws Exception {
        return context.createResponse(request.server, status);
    }

    void respond(SipRequest request, Response response) throws Exception {
        request.server.sendResponse(response);
        // Only a final status (200 or more) marks the request answered; a 180, say, leaves it
        // open, so answer may still send 200 later.
        if (response.getStatusCode() >= 200) {
            request.answered = true;
            // The cast relies on processRequest having stored a ResponseTransaction on the server
            // transaction it created.
            transactionListener.responseCompleted((ResponseTransaction) request.server.getApplicationData());
        }
    }

    /** @return the address of the user of a name, user@host:port */
    static SipURI toUri(String name) throws Exception {
        // Prefixes the scheme, so alice@host:5060 becomes sip:alice@host:5060; the cast assumes
        // the name parses as a SIP URI.
        return (SipURI) SipMessageFactory.addressFactory.createURI("sip:" + name);
    }

    /** @return the name of the user at an address, user@host:port */
    static String toName(Address address) {
        return toName((SipURI) address.getURI());
    }

    static String toName(SipURI uri) {
        // The port is appended only when positive: user alice, host h and port 5060 give
        // alice@h:5060, while an unset port gives alice@h.
        return uri.getUser() + "@" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        javax.sip.Dialog dialog = event.getDialog();
        // A session is found only when the event's dialog carries a Session as application data,
        // which Session.attach sets.
        Session session = dialog != null && dialog.getApplicationData() instanceof Session ? (Session) dialog.getApplicationData() : null;
        try {
            // ACK gets no server transaction and no answer; it only moves a session into
            // ESTABLISHED.
            if (request.getMethod().equals(Request.ACK)) {
                if (session != null) {
                    session.acknowledged();
                }
                return;
            }
            ServerTransaction server = context.getTransaction(event);
            SipRequest arrived = new SipRequest(this, request, server);
            // A NOTIFY becomes a Notification only outside sessions; within a session it is an
            // ordinary ResponseTransaction.
            ResponseTransaction transaction = session == null && request.getMethod().equals(Request.NOTIFY)
                    ? new Notification(arrived) : new ResponseTransaction(arrived);
            // Stored here so respond and processTimeout can find the transaction from the server
            // transaction.
            server.setApplicationData(transaction);
            transactionListener.responseCreated(transaction);
            if (request.getMethod().equals(Request.CANCEL)) {
                // The CANCEL itself gets 200 first; Session.cancelled then answers the pending
                // INVITE with 487 if the session is still CALLING.
                arrived.respond(200);
                if (session != null) {
                    session.cancelled();
                }
            } else if (session != null) {
                dialogListener.requestReceived(session.getDialog(), arrived);
                // The dialog listener may answer first; otherwise 200 goes out here, even for an
                // INVITE within a session, before the session hears of the request and possibly
                // ends on a BYE.
                answer(arrived);
                session.requestReceived(arrived);
            } else if (transaction instanceof Notification) {
                notificationListener.notificationReceived((Notification) transaction);
            } else {
                requestListener.requestReceived(transaction);
            }
            // An INVITE outside sessions is left for the request listener to answer; any other
            // request that none finally answered gets 200.
            if (!request.getMethod().equals(Request.INVITE)) {
                answer(arrived);
            }
        } catch (Exception e) {
            // A failure while routing or answering is reported as a connection failure, and the
            // request may then stay unanswered.
            transportListener.connectionFailed(this, e);
        }
    }

    private void answer(SipRequest request) throws Exception {
        if (!request.answered) {
            request.respond(200);
        }
    }

    public void processResponse(ResponseEvent event) {
        ClientTransaction sent = event.getClientTransaction();
        // Answers on client transactions without a RequestTransaction as application data are
        // ignored.
        if (sent != null && sent.getApplicationData() instanceof RequestTransaction) {
            RequestTransaction transaction = (RequestTransaction) sent.getApplicationData();
            // Every answer, provisional or final, goes to the transaction; the listener hears of
            // completion only on a final one.
            transaction.answered(event.getResponse());
            if (event.getResponse().getStatusCode() >= 200) {
                transactionListener.requestCompleted(transaction);
            }
        }
    }

    public void processTimeout(TimeoutEvent event) {
        // A server timeout only tells the transaction listener; a client timeout tells the
        // RequestTransaction first, which for a Session's INVITE ends the session.
        if (event.isServerTransaction()) {
            Object transaction = event.getServerTransaction().getApplicationData();
            if (transaction instanceof ResponseTransaction) {
                transactionListener.responseTimedOut((ResponseTransaction) transaction);
            }
        } else if (event.getClientTransaction().getApplicationData() instanceof RequestTransaction) {
            RequestTransaction transaction = (RequestTransaction) event.getClientTransaction().getApplicationData();
            transaction.timedOut();
            transactionListener.requestTimedOut(transaction);
        }
    }

    public void processIOException(IOExceptionEvent event) {
        transportListener.connectionFailed(this, new IOException("cannot reach " + event.getHost() + ":" + event.getPort()));
    }

    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
