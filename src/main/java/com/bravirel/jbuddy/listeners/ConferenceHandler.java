/*
 * Adapts a Subscription to the conference base: it builds ConferenceImpl conferences on demand and
 * turns an incoming ConferenceInvitation into a conference plus an invitation event naming the
 * sender.
 */
package com.bravirel.jbuddy.listeners;

import com.bravirel.client.metrics.ConferenceInvitation;
import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.conference.ConferenceBase;
import com.bravirel.jbuddy.conference.IConference;

public class ConferenceHandler extends ConferenceBase
{

	/**
	 * Kept here so handleInvite can build Buddy objects tied to the same subscription.
	 */
	final Subscription session;

	public ConferenceHandler(Subscription session)
	{
		super(session);
		this.session = session;
	}

	public IConference conferenceFactory()
	{
		return new ConferenceImpl(this);
	}

	void handleInvite(ConferenceInvitation invitation)
	{
		ConferenceImpl conference = new ConferenceImpl(this, invitation);
		// The sender becomes a Buddy through its string form.
		fireInvitation(conference, new Buddy(session, invitation.getSender().toString()), "");
	}
}
