package com.bravirel.sip.stack;

import com.bravirel.core.sip.Session;
import com.bravirel.core.sip.SessionDescription;
import com.bravirel.core.sip.SessionState;
import com.bravirel.core.sip.SipMessage;
import com.bravirel.core.sip.SipRequest;
import com.bravirel.core.sip.event.MessageAdapter;
import com.bravirel.core.sip.event.SessionAdapter;
import com.bravirel.metrics.SipMessageFactory;
import com.bravirel.sip.stack.event.DialogAdapter;
import com.bravirel.sip.stack.event.RedirectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sip.header.ReferToHeader;
import javax.sip.header.SubscriptionStateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * A conference: a room, and the legs that join its parties, each a session of
 * INVITE with a peer. The end that hosts it has a leg to each guest; a guest
 * has one, to the host. Texts go as MESSAGEs within the legs, and the host
 * tells its guests who joined or left with NOTIFYs; a guest asks the host to
 * bring a party in with a REFER. The listener hears what happens to it; the
 * redirect listener how a redirected invitation is followed.
 */
public class Dialog
{
    /** the content type of an invitation's description: the room's name, a line end, then the text */
    public static final String CONFERENCE = "application/x-conference";

    private final UserAgent agent;
    private final String room;
    private final boolean host;
    private final List legs = new ArrayList();
    private final Map infos = new HashMap();
    private DialogAdapter listener = new DialogAdapter();
    private RedirectAdapter redirectListener = new RedirectAdapter();
    private boolean confirmed;
    private boolean closed;

    /** A conference this end hosts. */
    public Dialog(UserAgent agent, String room)
    {
        this.agent = agent;
        this.room = room;
        this.host = true;
    }

    /** The conference an invitation offers, on the session of the invitation. */
    public Dialog(UserAgent agent, Session offered, String room)
    {
        this.agent = agent;
        this.room = room;
        this.host = false;
        add(new CallLeg(offered, offered.getPeer(), false), null);
    }

    public void setDialogListener(DialogAdapter listener)
    {
        this.listener = listener;
    }

    public void setRedirectListener(RedirectAdapter listener)
    {
        redirectListener = listener;
    }

    public boolean isHost()
    {
        return host;
    }

    /** Accepts the invitation. */
    public void accept() throws Exception
    {
        first().session.accept(first().session.getDescription());
    }

    /** Declines the invitation. */
    public void reject() throws Exception
    {
        first().session.reject(Response.DECLINE);
    }

    /** Brings the party of the name, user@host:port, in: the host invites it, a guest asks the host to. */
    public void invite(String name, String text) throws Exception
    {
        if (!host)
        {
            Request refer = first().session.createRequest(Request.REFER);
            refer.addHeader(SipMessageFactory.headerFactory.createReferToHeader(
                    SipMessageFactory.addressFactory.createAddress("sip:" + name)));
            first().session.send(refer);
            return;
        }
        invite(new CallLeg(agent.transport.createSession(name), name, false), text, null);
    }

    private void invite(CallLeg leg, String text, DialogRedirection redirection) throws Exception
    {
        add(leg, redirection);
        leg.session.start(new SessionDescription(CONFERENCE, room + "\n" + text));
    }

    /** Sends a text of the author to every established leg but the one left out. */
    public void info(String author, String text, CallLeg except) throws Exception
    {
        CallLeg[] all = getLegs();
        for (int i = 0; i < all.length; i++)
        {
            if (all[i] != except && all[i].session.getState() == SessionState.ESTABLISHED)
            {
                synchronized (infos)
                {
                    infos.put(all[i].session.send(Request.MESSAGE, "text/plain", author + "\n" + text), new Info(author, text, all[i]));
                }
            }
        }
    }

    /** Tells the parties of the legs, or of the one leg, that a participant joined or left. */
    public void notify(DialogEvent event, CallLeg only) throws Exception
    {
        CallLeg[] all = getLegs();
        for (int i = 0; i < all.length; i++)
        {
            if ((only == null || all[i] == only) && all[i].session.getState() == SessionState.ESTABLISHED)
            {
                Request notify = all[i].session.createRequest(Request.NOTIFY);
                notify.addHeader(SipMessageFactory.headerFactory.createEventHeader("conference"));
                notify.addHeader(SipMessageFactory.headerFactory.createSubscriptionStateHeader(SubscriptionStateHeader.ACTIVE));
                SipMessageFactory.setContent(notify, "text/plain", event.toString());
                all[i].session.send(notify);
            }
        }
    }

    /** Leaves the conference: ends every leg. */
    public void close() throws Exception
    {
        synchronized (this)
        {
            if (closed)
            {
                return;
            }
            closed = true;
        }
        CallLeg[] all = getLegs();
        for (int i = 0; i < all.length; i++)
        {
            all[i].session.terminate();
        }
        listener.dialogTerminated(this);
    }

    private synchronized CallLeg[] getLegs()
    {
        return (CallLeg[])legs.toArray(new CallLeg[legs.size()]);
    }

    private CallLeg first()
    {
        return getLegs()[0];
    }

    private void add(CallLeg leg, DialogRedirection redirection)
    {
        synchronized (this)
        {
            legs.add(leg);
        }
        leg.session.setSessionListener(new Leg(leg, redirection));
        leg.session.setMessageListener(new MessageAdapter() {
            public void requestCompleted(SipRequest message)
            {
                listener.infoResponseReceived(Dialog.this, sent(message));
            }

            public void requestFailed(SipRequest message, Response response)
            {
                listener.infoFailed(Dialog.this, sent(message));
            }
        });
    }

    private Info sent(SipRequest message)
    {
        synchronized (infos)
        {
            return (Info)infos.remove(message);
        }
    }

    /** A leg ended: for the host its party left, for a guest the conference is over. */
    private void ended(CallLeg leg, boolean established)
    {
        synchronized (this)
        {
            if (!legs.remove(leg) || closed)
            {
                return;
            }
            closed = !host;
        }
        if (host && established)
        {
            listener.eventReceived(this, new DialogEvent(DialogEvent.LEFT, leg.getName()));
        }
        else if (!host)
        {
            listener.dialogTerminated(this);
        }
    }

    /** What a leg's session tells. */
    private class Leg extends SessionAdapter
    {
        private final CallLeg leg;
        private final DialogRedirection redirection;
        private boolean established;

        Leg(CallLeg leg, DialogRedirection redirection)
        {
            this.leg = leg;
            this.redirection = redirection;
        }

        public void stateChanged(Session session, SessionState state)
        {
            if (state != SessionState.ESTABLISHED)
            {
                return;
            }
            established = true;
            boolean first;
            synchronized (Dialog.this)
            {
                first = !confirmed;
                confirmed = true;
            }
            if (redirection != null)
            {
                redirectListener.redirected(redirection);
            }
            if (first)
            {
                listener.dialogConfirmed(Dialog.this);
            }
            CallLeg local = new CallLeg(session, agent.getName(), true);
            listener.legsEstablished(Dialog.this, session.isOutgoing() ? local : leg, session.isOutgoing() ? leg : local);
        }

        public void responseReceived(Session session, SipMessage response)
        {
            if (response.getMethod().equals(Request.INVITE))
            {
                listener.responseReceived(Dialog.this, (Response)response.getMessage());
            }
        }

        public void sessionFailed(Session session, Response response)
        {
            ended(leg, false);
            if (response.getStatusCode() / 100 == 3 && follow(response))
            {
                return;
            }
            listener.errorResponseReceived(Dialog.this, response);
        }

        /** Invites the next address a redirection names, in place of the leg. */
        private boolean follow(Response response)
        {
            DialogRedirection followed = redirection != null ? redirection : new DialogRedirection(response);
            redirectListener.redirecting(followed, response);
            RedirectTarget next = followed.next();
            if (next == null)
            {
                return false;
            }
            RedirectTarget from = followed.current;
            followed.current = next;
            redirectListener.targetChanged(followed, from, next);
            try
            {
                invite(new CallLeg(agent.transport.createSession(next.getName()), next.getName(), false), "", followed);
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }

        public void sessionError(Session session, String reason)
        {
            ended(leg, false);
            listener.errorReceived(Dialog.this, reason);
        }

        public void sessionCancelled(Session session)
        {
            ended(leg, false);
        }

        public void sessionTerminated(Session session)
        {
            ended(leg, established);
        }

        public void requestReceived(Session session, SipMessage request)
        {
            String method = request.getMethod();
            if (method.equals(Request.MESSAGE))
            {
                listener.infoReceived(Dialog.this, Info.parse(request.getText(), leg));
            }
            else if (method.equals(Request.NOTIFY) && DialogEvent.parse(request.getText()) != null)
            {
                listener.eventReceived(Dialog.this, DialogEvent.parse(request.getText()));
            }
            else if (method.equals(Request.REFER))
            {
                ReferToHeader target = (ReferToHeader)request.getMessage().getHeader(ReferToHeader.NAME);
                listener.transferRequested(Dialog.this, target.getAddress(), true);
            }
        }
    }
}
