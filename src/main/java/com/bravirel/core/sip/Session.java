package com.bravirel.core.sip;

import com.bravirel.core.sip.event.MessageAdapter;
import com.bravirel.core.sip.event.RequestTransaction;
import com.bravirel.core.sip.event.SessionAdapter;
import com.bravirel.metrics.SipMessageFactory;

import java.io.IOException;

import javax.sip.ClientTransaction;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * A session of INVITE with one peer: offered by one end with a description,
 * answered by the other, then carrying the text messages of both ends within
 * its dialog until either ends it. Its listener hears of its state, its
 * description, the peer's address and the requests and answers that pass; its
 * message listener hears how each message is delivered.
 */
public class Session {
    private final Transport transport;
    private final String peer;
    private SessionAdapter listener = new SessionAdapter();
    private MessageAdapter messageListener = new MessageAdapter();
    private SessionState state = SessionState.INITIAL;
    private SessionDescription description;
    private Address contact;
    private javax.sip.Dialog dialog;
    private Dialog view;
    private ClientTransaction invite;
    private SipRequest offer;

    Session(Transport transport, SipURI target) {
        this.transport = transport;
        this.peer = Transport.toName(target);
    }

    Session(Transport transport, SipRequest offer) {
        this.transport = transport;
        this.offer = offer;
        this.peer = offer.getSender();
        attach(offer.server.getDialog());
        contact = ((ContactHeader) offer.message.getHeader(ContactHeader.NAME)).getAddress();
        describe(offer.message);
        state = SessionState.CALLING;
    }

    public void setSessionListener(SessionAdapter listener) {
        this.listener = listener;
    }

    public void setMessageListener(MessageAdapter listener) {
        messageListener = listener;
    }

    /** @return the name of the peer, user@host:port */
    public String getPeer() {
        return peer;
    }

    public synchronized SessionState getState() {
        return state;
    }

    /** @return the description of the offer, or of its answer once one came */
    public synchronized SessionDescription getDescription() {
        return description;
    }

    public Dialog getDialog() {
        return view;
    }

    /** @return whether this end offered the session */
    public boolean isOutgoing() {
        return offer == null;
    }

    /** Offers the session to the peer. */
    public void start(SessionDescription offered) throws Exception {
        SipRequest sent = transport.createRequest(Request.INVITE, peer);
        SipMessageFactory.setContent(sent.message, offered.getContentType(), offered.getText());
        setDescription(offered);
        setState(SessionState.CALLING);
        invite = transport.send(new Answers(sent));
        attach(invite.getDialog());
        listener.requestSent(this, sent);
    }

    /** Accepts the offer of the peer, answering with the description. */
    public void accept(SessionDescription answer) throws Exception {
        offer.respond(Response.OK, answer.getContentType(), answer.getText());
        setDescription(answer);
    }

    /** Refuses the offer of the peer with the status. */
    public void reject(int status) throws Exception {
        offer.respond(status);
        setState(SessionState.TERMINATED);
    }

    /** Sends a text message within the session. */
    public MessageRequest sendMessage(String text) throws Exception {
        return (MessageRequest) send(Request.MESSAGE, "text/plain", text);
    }

    /**
     * Sends a request of the method within the session; a MESSAGE is followed by the message listener.
     * @throws IOException if the session is not established
     */
    public SipRequest send(String method, String contentType, String text) throws Exception {
        Request request = createRequest(method);
        if (text != null) {
            SipMessageFactory.setContent(request, contentType, text);
        }
        return send(request);
    }

    /**
     * @return a request of the method within the session, to fill and {@link #send(Request)}
     * @throws IOException if the session is not established
     */
    public Request createRequest(String method) throws Exception {
        if (getState() != SessionState.ESTABLISHED) {
            throw new IOException("the session with " + peer + " is " + getState());
        }
        return dialog.createRequest(method);
    }

    public SipRequest send(Request request) throws Exception {
        SipRequest sent = request.getMethod().equals(Request.MESSAGE) ? new MessageRequest(transport, request) : new SipRequest(transport, request, null);
        transport.send(dialog, new Answers(sent));
        listener.requestSent(this, sent);
        return sent;
    }

    /** Ends the session: withdraws or refuses an offer that has no answer yet, or says goodbye. */
    public void terminate() throws Exception {
        SessionState was = getState();
        if (was == SessionState.ESTABLISHED) {
            send(Request.BYE, null, null);
            end();
        } else if (was == SessionState.CALLING && invite != null) {
            transport.cancel(invite);
        } else if (was == SessionState.CALLING) {
            reject(Response.DECLINE);
        }
    }

    public String toString() {
        return "session with " + peer + " (" + getState() + ")";
    }

    private void attach(javax.sip.Dialog dialog) {
        this.dialog = dialog;
        dialog.setApplicationData(this);
        view = new Dialog(dialog);
    }

    private void setState(SessionState state) {
        synchronized (this) {
            if (this.state == state || this.state == SessionState.TERMINATED) {
                return;
            }
            this.state = state;
        }
        listener.stateChanged(this, state);
    }

    private void setDescription(SessionDescription description) {
        SessionDescription old;
        synchronized (this) {
            old = this.description;
            if (description.equals(old)) {
                return;
            }
            this.description = description;
        }
        listener.descriptionChanged(this, description, old);
    }

    private void describe(Message message) {
        ContentTypeHeader type = (ContentTypeHeader) message.getHeader(ContentTypeHeader.NAME);
        if (type != null) {
            setDescription(new SessionDescription(type.getContentType() + "/" + type.getContentSubType(), SipMessageFactory.getText(message)));
        }
    }

    /** Learns the peer's address from a message, telling when it is new or moved. */
    private void learnContact(Message message) {
        ContactHeader header = (ContactHeader) message.getHeader(ContactHeader.NAME);
        if (header == null || header.getAddress().equals(contact)) {
            return;
        }
        boolean replace = contact != null;
        contact = header.getAddress();
        listener.addressChanged(this, contact, replace);
    }

    private void end() {
        if (getState() != SessionState.TERMINATED) {
            setState(SessionState.TERMINATED);
            listener.sessionTerminated(this);
        }
    }

    void acknowledged() {
        setState(SessionState.ESTABLISHED);
    }

    void cancelled() throws Exception {
        if (getState() == SessionState.CALLING) {
            offer.respond(Response.REQUEST_TERMINATED);
            setState(SessionState.TERMINATED);
            listener.sessionCancelled(this);
        }
    }

    void requestReceived(SipRequest request) {
        learnContact(request.message);
        listener.requestReceived(this, request);
        if (request.getMethod().equals(Request.BYE)) {
            end();
        }
    }

    /** The answers to a request this end sent in the session. */
    private class Answers extends RequestTransaction {
        Answers(SipRequest request) {
            super(request);
        }

        public void answered(Response response) {
            listener.responseReceived(Session.this, new SipMessage(response));
            if (getRequest().getMethod().equals(Request.INVITE)) {
                inviteAnswered(response);
            } else if (getRequest() instanceof MessageRequest && response.getStatusCode() >= 200) {
                delivered((MessageRequest) getRequest(), response);
            }
        }

        public void timedOut() {
            if (getRequest().getMethod().equals(Request.INVITE)) {
                setState(SessionState.TERMINATED);
                listener.sessionError(Session.this, "no answer from " + peer);
            } else if (getRequest() instanceof MessageRequest) {
                delivered((MessageRequest) getRequest(), null);
            }
        }
    }

    private void inviteAnswered(Response response) {
        int status = response.getStatusCode();
        if (status < 200) {
            return;
        }
        if (status >= 300) {
            setState(SessionState.TERMINATED);
            listener.sessionFailed(this, response);
            return;
        }
        try {
            dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
        } catch (Exception e) {
            listener.sessionError(this, e.toString());
            return;
        }
        learnContact(response);
        describe(response);
        setState(SessionState.ESTABLISHED);
    }

    private void delivered(MessageRequest message, Response response) {
        boolean ok = response != null && response.getStatusCode() < 300;
        message.description = ok ? MessageDescription.DELIVERED : MessageDescription.FAILED;
        messageListener.statusChanged(message, MessageDescription.PENDING, message.description);
        if (ok) {
            messageListener.requestCompleted(message);
        } else {
            messageListener.requestFailed(message, response);
        }
    }
}
