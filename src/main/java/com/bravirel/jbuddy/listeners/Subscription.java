package com.bravirel.jbuddy.listeners;

import com.bravirel.client.metrics.ConferenceInvitation;
import com.bravirel.core.net.TransferSession;
import com.bravirel.core.sip.Session;
import com.bravirel.core.sip.Transport;
import com.bravirel.jbuddy.ClientConnection;
import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.conference.IConference;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.filetransfer.FileSessionInvitationEvent;
import com.bravirel.jbuddy.handler.ConversationClient;
import com.bravirel.metrics.SipSessionContext;
import com.bravirel.metrics.TransferPeer;
import com.bravirel.net2.Logger;
import com.bravirel.sip.stack.Dialog;
import com.bravirel.sip.stack.Redirection;
import com.bravirel.sip.stack.UserAgent;
import com.bravirel.sip.stack.event.NotifyEvent;
import com.bravirel.sip.stack.event.PublishNotice;
import com.bravirel.sip.stack.event.PublishRequest;
import com.bravirel.sip.stack.event.PublishTimeout;

import java.io.File;
import java.io.IOException;

import javax.sip.message.Response;

/**
 * The SIP client of protocol 80, with conferences and file transfers. Its
 * endpoint is opened at the host and port it connects to, and peers reach
 * its user at sip:name@host:port. While it is connected it publishes that it
 * is on line to each buddy, whose names are SIP addresses in that form, and
 * refreshes the publications with the keep-alive. The gateway hears of
 * buddies who come on line ({@link #ONLINE}) and go ({@link #OFFLINE}),
 * notifications ({@link #NOTIFICATION}, with their text) and files offered
 * ({@link #FILE_INVITATION}); conferences come through its conference
 * service, a {@link ConferenceHandler}.
 */
public class Subscription extends ClientConnection implements ConversationClient
{
	public static final String ONLINE = "online", OFFLINE = "offline", NOTIFICATION = "notification";
	public static final String FILE_INVITATION = "fileInvitation";
	/** how long a publication lasts, in seconds */
	static final int PUBLICATION = 3600;

	/** opaque flag; never set */
	static int state;

	final Logger logger = Logger.getLogger(Subscription.class);
	private final String password;
	private Transport transport;
	private UserAgent agent;
	private ConferenceHandler conferences;

	public Subscription(IGateway gateway, String name, String password)
	{
		super(gateway, 80);
		this.name = name;
		this.password = password;
	}

	/** Opens the client's endpoint at the host and port, 0 for any free one, and publishes that it is on line. */
	public synchronized boolean connect(String host, int port) throws IOException
	{
		try
		{
			transport = new Transport(new SipSessionContext(name, password, host, port));
		}
		catch (Exception e)
		{
			throw new IOException(e.toString());
		}
		agent = new UserAgent(transport) {
			protected void offered(Session session) throws Exception
			{
				Subscription.this.offered(session);
			}
		};
		agent.setRedirectorListener(new EventListener(this));
		agent.setNotifyListener(new NotifyListener(this));
		agent.setPublishListener(new PublishListener(this));
		agent.setTimeoutListener(new TimeoutListener(this));
		if (!transport.connect())
		{
			throw new IOException("cannot open " + host + ":" + port);
		}
		super.connect(host, port);
		handleStateChange(true);
		publish(PUBLICATION);
		return true;
	}

	protected synchronized void disconnectSession(boolean remote)
	{
		if (transport != null)
		{
			IConference[] open = conferences == null ? new IConference[0] : conferences.getConferences();
			for (int i = 0; i < open.length; i++)
			{
				leave(open[i]);
			}
			publish(0);
			agent.close();
			transport.disconnect();
			transport = null;
		}
		super.disconnectSession(remote);
	}

	/** Refreshes the publications. */
	public void sendKeepAlive()
	{
		publish(PUBLICATION);
	}

	private void publish(int expires)
	{
		IBuddy[] buddies = getBuddyList().getBuddies();
		for (int i = 0; i < buddies.length; i++)
		{
			try
			{
				agent.publish(buddies[i].getName(), ONLINE, expires);
			}
			catch (Exception e)
			{
				errorHandler.handleException(e);
			}
		}
	}

	/** @return the conference service, a {@link ConferenceHandler} */
	public synchronized Object getConferenceService() throws IOException
	{
		if (conferences == null)
		{
			conferences = new ConferenceHandler(this);
		}
		return conferences;
	}

	/** Leaves the conferences of the name. */
	public void endConversation(String name)
	{
		IConference[] open = conferences == null ? new IConference[0] : conferences.getConferences();
		for (int i = 0; i < open.length; i++)
		{
			if (open[i].getName().equals(name))
			{
				leave(open[i]);
			}
		}
	}

	private void leave(IConference conference)
	{
		try
		{
			((ConferenceImpl)conference).leave();
		}
		catch (IOException e)
		{
			errorHandler.handleException(e);
		}
	}

	/** @return the transfer of the file to the peer, user@host:port, to invite it to */
	public synchronized FileTransferSession sendFile(String peer, File file) throws IOException
	{
		if (transport == null)
		{
			throw new IOException("not connected");
		}
		try
		{
			TransferSession offer = new TransferSession(transport.createSession(peer), transport.getName(), file.getName(), file.length(), 1);
			return transfer(new com.bravirel.metrics.TransferSession(offer, file));
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException(e.toString());
		}
	}

	private FileTransferSession transfer(com.bravirel.metrics.TransferSession transfer)
	{
		transfer.addTransferListener(new SessionEventListener(this, null));
		return new FileTransferSession(this, transfer);
	}

	UserAgent getUserAgent()
	{
		return agent;
	}

	/** A peer offers a session: a conference's invitation, a file, or what is refused. */
	void offered(Session session) throws Exception
	{
		String type = session.getDescription() == null ? "" : session.getDescription().getContentType();
		if (type.equals(Dialog.CONFERENCE))
		{
			((ConferenceHandler)getConferenceService()).handleInvite(new ConferenceInvitation(session));
		}
		else if (type.equals(TransferSession.OFFER))
		{
			FileTransferSession offered = transfer(new com.bravirel.metrics.TransferSession(new TransferSession(session, transport.getName())));
			fireEvent(FILE_INVITATION, new FileSessionInvitationEvent(this, offered));
		}
		else
		{
			session.reject(Response.UNSUPPORTED_MEDIA_TYPE);
		}
	}

	static void onPublishExpired(Subscription owner, PublishTimeout timeout)
	{
		owner.fireEvent(OFFLINE, timeout.getRequest().getSender());
	}

	static void onPublishReceived(Subscription owner, PublishRequest request)
	{
		owner.fireEvent(ONLINE, request.getSender());
	}

	static void onPublishRefreshed(Subscription owner, PublishRequest request)
	{
		owner.logger.debug(request);
	}

	static void onPublishRemoved(Subscription owner, PublishRequest request)
	{
		owner.fireEvent(OFFLINE, request.getSender());
	}

	static void onPublishSending(Subscription owner, PublishNotice notice)
	{
		owner.logger.debug(notice);
	}

	static void onPublishResponse(Subscription owner, PublishNotice notice)
	{
		owner.logger.debug(notice);
	}

	static void onPublishError(Subscription owner, PublishNotice notice)
	{
		owner.errorHandler.handleException(new IOException("the " + notice + " was not taken"));
	}

	static void updatePeer(Subscription owner, TransferPeer peer)
	{
		owner.logger.debug("transfer with " + peer);
	}

	static void onNotify(Subscription owner, NotifyEvent notification)
	{
		owner.fireEvent(NOTIFICATION, notification.getText());
	}

	static void onRedirection(Subscription owner, Redirection redirection)
	{
		owner.logger.debug(redirection);
	}
}
