/*
 * Routes what arrives on the transport: INVITE goes to offered, PUBLISH to published, other
 * requests get 501, and NOTIFY notifications go to the notify listener as their text. Outgoing
 * publications leave through publish, and their answers reach publishAnswered. A 2xx there keeps
 * the answer's SIP-ETag per recipient in sent, so the next publish to that recipient carries
 * SIP-If-Match. A 3xx retries at the first Contact of the inherited redirection. Incoming
 * publications are kept in received under a fresh random entity tag, each paired with a timer task
 * that drops it and reports its expiry; both maps are only touched while synchronized on
 * themselves.
 */
package com.bravirel.sip.stack;

import com.bravirel.core.sip.Session;
import com.bravirel.core.sip.SipRequest;
import com.bravirel.core.sip.Transport;
import com.bravirel.core.sip.event.Notification;
import com.bravirel.core.sip.event.NotificationAdapter;
import com.bravirel.core.sip.event.RequestAdapter;
import com.bravirel.core.sip.event.RequestTransaction;
import com.bravirel.metrics.SipMessageFactory;
import com.bravirel.sip.stack.event.NotifyAdapter;
import com.bravirel.sip.stack.event.NotifyEvent;
import com.bravirel.sip.stack.event.PublishAdapter;
import com.bravirel.sip.stack.event.PublishNotice;
import com.bravirel.sip.stack.event.PublishRequest;
import com.bravirel.sip.stack.event.PublishTimeout;
import com.bravirel.sip.stack.event.TimeoutAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.SIPETagHeader;
import javax.sip.header.SIPIfMatchHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The SIP user agent of a client on its transport. It publishes the client's
 * state to peers (PUBLISH, RFC 3903), keeps the publications peers make to it
 * until they expire, and hands on the notifications that arrive; a session a
 * peer offers goes to {@link #offered}, which refuses it unless a subclass
 * takes it.
 */
public class UserAgent extends Redirector
{
    /**
     * One generator is shared by all instances; every accepted PUBLISH draws a new entity tag from
     * it.
     */
    private static final Random random = new Random();

    /**
     * The anonymous request listener reads this field through UserAgent.this.
     */
    final Transport transport;
    /**
     * The three listeners start as do-nothing adapters, so events before a setter call are simply
     * dropped; they are called without null checks.
     */
    private PublishAdapter publishListener = new PublishAdapter();
    private TimeoutAdapter timeoutListener = new TimeoutAdapter();
    private NotifyAdapter notifyListener = new NotifyAdapter();
    /** the publications received, by entity tag */
    private final Map received = new HashMap();
    /** the entity tags of the publications sent, by recipient */
    private final Map sent = new HashMap();
    /**
     * The true flag makes the timer a daemon thread, so pending expiries do not keep the JVM
     * alive. Every expiry task of this agent runs on that one thread.
     */
    private final Timer timer = new Timer(true);

    public UserAgent(Transport transport)
    {
        this.transport = transport;
        // Both listeners are installed in the constructor, so the agent handles requests as soon
        // as it is built.
        transport.setRequestListener(new RequestAdapter() {
            public void requestReceived(com.bravirel.core.sip.event.Transaction transaction)
            {
                SipRequest request = transaction.getRequest();
                try
                {
                    if (request.getMethod().equals(Request.INVITE))
                    {
                        // openSession turns the INVITE into a session; the base offered refuses it
                        // with 415 unless a subclass overrides it.
                        offered(UserAgent.this.transport.openSession(request));
                    }
                    else if (request.getMethod().equals(Request.PUBLISH))
                    {
                        published(request);
                    }
                    else
                    {
                        // Any method other than INVITE or PUBLISH is answered 501 Not Implemented.
                        request.respond(Response.NOT_IMPLEMENTED);
                    }
                }
                catch (Exception e)
                {
                    // Checked exceptions from handling are rethrown unchecked into the transport's
                    // dispatch; a failure before respond leaves the request unanswered here.
                    throw new RuntimeException(e);
                }
            }
        });
        transport.setNotificationListener(new NotificationAdapter() {
            public void notificationReceived(Notification notification)
            {
                // Only the request's text is passed on, wrapped in a NotifyEvent.
                notifyListener.notifyReceived(new NotifyEvent(notification.getRequest().getText()));
            }
        });
    }

    public void setPublishListener(PublishAdapter listener)
    {
        // Passing null here makes the next publish or incoming PUBLISH throw NullPointerException
        // when the listener is called.
        publishListener = listener;
    }

    public void setTimeoutListener(TimeoutAdapter listener)
    {
        timeoutListener = listener;
    }

    public void setNotifyListener(NotifyAdapter listener)
    {
        notifyListener = listener;
    }

    /** @return the name of this end's user, user@host:port */
    public String getName()
    {
        return transport.getName();
    }

    /** Takes up a session a peer offers; here it is refused. */
    protected void offered(Session session) throws Exception
    {
        session.reject(Response.UNSUPPORTED_MEDIA_TYPE);
    }

    /** Stops the expiry of the publications received. */
    public void close()
    {
        // After cancel, pending expiries never fire and their publications stay in received
        // unreported; a later accepted PUBLISH then throws IllegalStateException at
        // timer.schedule.
        timer.cancel();
    }

    /**
     * Publishes the text to the peer for the seconds, refreshing what was published to it before;
     * 0 seconds removes it.
     */
    public void publish(String recipient, String text, int expires) throws Exception
    {
        // The notice carries recipient, text and expiry to the listeners and to a redirect retry;
        // its status is filled in when the answer arrives.
        final PublishNotice notice = new PublishNotice(recipient, text, expires);
        SipRequest request = transport.createRequest(Request.PUBLISH, recipient);
        Request message = (Request)request.getMessage();
        HeaderFactory headers = SipMessageFactory.headerFactory;
        // RFC 3903 requires an Event header on PUBLISH.
        message.addHeader(headers.createEventHeader("presence"));
        message.addHeader(headers.createExpiresHeader(expires));
        String tag;
        // The lock is held only for the lookup, so the answer callback can update sent while this
        // request is in flight.
        synchronized (sent)
        {
            tag = (String)sent.get(recipient);
        }
        // A tag kept from an earlier 2xx makes this a refresh, change or removal of that
        // publication; without one it starts a new publication.
        if (tag != null)
        {
            message.addHeader(headers.createSIPIfMatchHeader(tag));
        }
        SipMessageFactory.setContent(message, "text/plain", text);
        // The listener hears publishSending before the send, so it comes before any
        // publishResponse or publishError for this notice.
        publishListener.publishSending(notice);
        transport.send(new RequestTransaction(request) {
            public void answered(Response response)
            {
                // The status is stored before the listener runs, so toString shows it.
                notice.setStatus(response.getStatusCode());
                publishAnswered(notice, response);
            }

            public void timedOut()
            {
                // When no answer arrives, sent is left as it was, so the next publish still sends
                // the old tag.
                publishListener.publishError(notice);
            }
        });
    }

    private void publishAnswered(PublishNotice notice, Response response)
    {
        int status = response.getStatusCode();
        if (status >= 200 && status < 300)
        {
            SIPETagHeader tag = (SIPETagHeader)response.getHeader(SIPETagHeader.NAME);
            synchronized (sent)
            {
                // Example: publish("bob@h", "away", 60) answered 200 with a SIP-ETag stores that
                // tag under "bob@h". A later publish with 0 seconds sends it as If-Match, and its
                // 200 removes the entry. A 2xx without SIP-ETag also forgets the tag.
                if (notice.getExpires() == 0 || tag == null)
                {
                    sent.remove(notice.getRecipient());
                }
                else
                {
                    sent.put(notice.getRecipient(), tag.getETag());
                }
            }
            publishListener.publishResponse(notice);
            return;
        }
        // For a 3xx, redirected builds a Redirection from the Contact headers and tells the
        // redirector listener. Only its first target is taken; with no Contact the target is null.
        RedirectTarget target = status >= 300 && status < 400 ? redirected(response).next() : null;
        try
        {
            if (target != null)
            {
                // The retry builds a new notice, so the listener hears publishSending again, and
                // the If-Match lookup uses the target's name.
                publish(target.getName(), notice.getText(), notice.getExpires());
            }
            else if (status >= 300)
            {
                publishListener.publishError(notice);
            }
        }
        catch (Exception e)
        {
            // A failure while sending the retry is reported on the original notice.
            publishListener.publishError(notice);
        }
    }

    /** Keeps, refreshes or removes the publication a peer makes, and answers it with its entity tag. */
    private void published(SipRequest request) throws Exception
    {
        Request message = (Request)request.getMessage();
        ExpiresHeader expiresHeader = (ExpiresHeader)message.getHeader(ExpiresHeader.NAME);
        // Without an Expires header the publication is kept for 3600 seconds.
        int expires = expiresHeader == null ? 3600 : expiresHeader.getExpires();
        SIPIfMatchHeader match = (SIPIfMatchHeader)message.getHeader(SIPIfMatchHeader.NAME);
        Object[] known = null;
        if (match != null)
        {
            synchronized (received)
            {
                // The entry is taken out at once. An expiry task running at the same moment then
                // finds nothing and returns without reporting. known holds the PublishRequest and
                // its TimerTask.
                known = (Object[])received.remove(match.getETag());
            }
            if (known == null)
            {
                // An unknown or already expired tag gets 412, and nothing is kept.
                request.respond(Response.CONDITIONAL_REQUEST_FAILED);
                return;
            }
            ((TimerTask)known[1]).cancel();
        }
        if (expires == 0)
        {
            // A removal is answered 200 without a SIP-ETag. With no If-Match, 0 seconds keeps
            // nothing and tells no listener.
            request.respond(Response.OK);
            if (known != null)
            {
                publishListener.publishRemoved((PublishRequest)known[0]);
            }
            return;
        }
        // A refresh with an empty body keeps the previous text; a new publication with an empty
        // body keeps the empty text.
        String text = request.getText().length() == 0 && known != null ? ((PublishRequest)known[0]).getText() : request.getText();
        // Each accepted PUBLISH, refreshes included, gets a new tag, so the old tag no longer
        // matches. Masking the sign bit gives a non-negative value of 1 to 16 hex digits.
        final PublishRequest publication = new PublishRequest(request.getSender(), Long.toHexString(random.nextLong() & Long.MAX_VALUE), text);
        TimerTask expiry = new TimerTask() {
            public void run()
            {
                synchronized (received)
                {
                    // The report is made only if the entry is still present, so a publication
                    // already refreshed or removed is never reported as expired.
                    if (received.remove(publication.getEntityTag()) == null)
                    {
                        return;
                    }
                }
                timeoutListener.publishExpired(new PublishTimeout(publication));
            }
        };
        synchronized (received)
        {
            // The entry is stored before the answer goes out, so a refresh using the new tag finds
            // it.
            received.put(publication.getEntityTag(), new Object[] {publication, expiry});
        }
        // Multiplying by 1000L keeps the product a long, e.g. 3600 s gives 3,600,000 ms. A
        // negative Expires makes schedule throw IllegalArgumentException after the entry was
        // stored.
        timer.schedule(expiry, expires * 1000L);
        Response ok = request.createResponse(Response.OK);
        ok.addHeader(SipMessageFactory.headerFactory.createSIPETagHeader(publication.getEntityTag()));
        // The Expires in the answer echoes the value asked for, or 3600 when none was given.
        ok.addHeader(SipMessageFactory.headerFactory.createExpiresHeader(expires));
        request.respond(ok);
        // A PUBLISH without If-Match is reported as received, and one that matched a kept tag as
        // refreshed.
        if (known == null)
        {
            publishListener.publishReceived(publication);
        }
        else
        {
            publishListener.publishRefreshed(publication);
        }
    }
}
