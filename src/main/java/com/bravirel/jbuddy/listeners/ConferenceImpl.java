package com.bravirel.jbuddy.listeners;

import com.bravirel.client.metrics.ConferenceInvitation;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.sip.stack.CallLeg;
import com.bravirel.sip.stack.Dialog;
import com.bravirel.sip.stack.DialogEvent;
import com.bravirel.sip.stack.DialogRedirection;
import com.bravirel.sip.stack.Info;
import com.bravirel.sip.stack.RedirectTarget;

import java.io.IOException;
import java.util.Random;

import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.message.Response;

/**
 * A conference of the SIP client, on a {@link Dialog}: the room this end
 * creates and hosts, or the one an invitation offers. The host passes each
 * text on to the other guests and tells them who joined and left.
 */
public class ConferenceImpl extends AbstractConference
{
	private static final Random random = new Random();

	private final ConferenceHandler handler;
	private Dialog dialog;
	private String name = "";
	private volatile boolean online;

	ConferenceImpl(ConferenceHandler handler)
	{
		super(handler);
		this.handler = handler;
	}

	ConferenceImpl(ConferenceHandler handler, ConferenceInvitation invitation)
	{
		this(handler);
		name = invitation.getRoom();
		dialog = new Dialog(handler.session.getUserAgent(), invitation.getSession(), name);
		listen();
	}

	private void listen()
	{
		dialog.setDialogListener(new DialogListener(this));
		dialog.setRedirectListener(new RedirectListener(this));
	}

	public String getName()
	{
		return name;
	}

	public boolean isOnline()
	{
		return online;
	}

	/** Invites the users, user@host:port, with the text. */
	public void invite(String[] users, String message) throws IOException
	{
		checkOnline();
		try
		{
			for (int i = 0; i < users.length; i++)
			{
				dialog.invite(users[i], message);
			}
		}
		catch (Exception e)
		{
			throw new IOException(e.toString());
		}
	}

	public void decline(String reason) throws IOException
	{
		try
		{
			dialog.reject();
		}
		catch (Exception e)
		{
			throw new IOException(e.toString());
		}
	}

	protected void acceptSession() throws IOException
	{
		try
		{
			dialog.accept();
		}
		catch (Exception e)
		{
			throw new IOException(e.toString());
		}
		awaitOnline();
	}

	/** Creates the room, named at random when no name is given, and hosts it. */
	protected void ensureName(String room) throws IOException
	{
		if (dialog != null)
		{
			throw new IOException("the room " + name + " is made already");
		}
		name = room.length() != 0 ? room : Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		dialog = new Dialog(handler.session.getUserAgent(), name);
		listen();
		online = true;
		fireConnected();
		fireJoined();
	}

	protected void leaveRoom() throws IOException
	{
		try
		{
			dialog.close();
		}
		catch (Exception e)
		{
			throw new IOException(e.toString());
		}
	}

	protected void markOffline()
	{
		online = false;
	}

	protected void handleMessage(IMessage message) throws IOException
	{
		try
		{
			dialog.info(handler.session.getUserAgent().getName(), message.getMessage(), null);
		}
		catch (Exception e)
		{
			throw new IOException(e.toString());
		}
	}

	void handleRedirectResponse(DialogRedirection redirection, Response response)
	{
		logger.debug(redirection + ": " + response.getStatusCode());
	}

	void handleRedirect(DialogRedirection redirection)
	{
		logger.debug(redirection + " followed");
	}

	void handleRedirectTarget(DialogRedirection redirection, RedirectTarget target)
	{
		logger.debug(redirection + ": " + target);
	}

	/** A participant joined or left; the host tells the other guests. */
	void handleEvent(DialogEvent event)
	{
		if (event.getParticipant().equals(handler.session.getUserAgent().getName()))
		{
			return;
		}
		if (event.getKind().equals(DialogEvent.JOINED))
		{
			if (getBuddy(event.getParticipant()) == null)
			{
				addBuddy(createBuddy(event.getParticipant()));
			}
		}
		else
		{
			removeBuddy(event.getParticipant());
		}
		tell(event, null);
	}

	/** A leg was established: its party joined; the host tells it who is in, and the others that it came. */
	void handleLegs(CallLeg from, CallLeg to)
	{
		CallLeg party = from.isLocal() ? to : from;
		IBuddy[] present = getBuddies();
		addBuddy(createBuddy(party.getName()));
		if (dialog.isHost())
		{
			tell(new DialogEvent(DialogEvent.JOINED, party.getName()), null);
			for (int i = 0; i < present.length; i++)
			{
				tell(new DialogEvent(DialogEvent.JOINED, present[i].getName()), party);
			}
		}
	}

	private void tell(DialogEvent event, CallLeg only)
	{
		try
		{
			if (dialog.isHost())
			{
				dialog.notify(event, only);
			}
		}
		catch (Exception e)
		{
			fireError(e);
		}
	}

	/** A guest asked the host to bring the party at the address in. */
	void handleTransfer(Address address, boolean refer)
	{
		SipURI uri = (SipURI)address.getURI();
		try
		{
			if (refer && dialog.isHost())
			{
				dialog.invite(uri.getUser() + "@" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : ""), "");
			}
		}
		catch (Exception e)
		{
			fireError(e);
		}
	}

	/** A text came: it is shown, and the host passes it on to the other guests. */
	void handleInfo(Info info)
	{
		fireMessage(ChatMessage.create(client, 0, info.getSender(), info.getText()));
		try
		{
			if (dialog.isHost())
			{
				dialog.info(info.getSender(), info.getText(), info.getLeg());
			}
		}
		catch (Exception e)
		{
			fireError(e);
		}
	}

	void handleInfoResponse(Info info)
	{
		logger.debug(info);
	}

	void handleInfoFailure(Info info)
	{
		fireError(new IOException("not delivered to " + info.getLeg() + ": " + info.getText()));
	}

	static void onResponse(ConferenceImpl conference, String text)
	{
		conference.logger.debug(text);
	}

	static void onError(ConferenceImpl conference, String text)
	{
		conference.fireError(new IOException(text));
	}

	static void onConfirmed(ConferenceImpl conference, String text)
	{
		if (!conference.online)
		{
			conference.online = true;
			conference.fireConnected();
			conference.fireJoined();
		}
	}

	static void onErrorResponse(ConferenceImpl conference, String text)
	{
		conference.fireError(new IOException(text));
	}

	static void onTerminated(ConferenceImpl conference, String text)
	{
		conference.disconnect();
		conference.fireClosed(text);
	}
}
