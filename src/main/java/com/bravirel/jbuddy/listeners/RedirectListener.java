package com.bravirel.jbuddy.listeners;

import com.bravirel.sip.stack.DialogRedirection;
import com.bravirel.sip.stack.RedirectTarget;
import com.bravirel.sip.stack.Redirection;
import com.bravirel.sip.stack.event.RedirectAdapter;

import javax.sip.message.Response;

class RedirectListener
    extends RedirectAdapter {

    private final ConferenceImpl conference;

    RedirectListener(ConferenceImpl conference) {
        super();
        this.conference = conference;
    }

    /**
     * @param redirection the redirection.
     * @param response the response received.
     */
    public void redirecting(Redirection redirection, Response response) {
        conference.handleRedirectResponse((DialogRedirection)redirection, response);
    }
    
    /**
     * @param redirection the redirection.
     */
    public void redirected(Redirection redirection) {
        conference.handleRedirect((DialogRedirection)redirection);        
    }
    
    /**
     * @param redirection the redirection.
     * @param from the previous target.
     * @param to the new target.
     */
    public void targetChanged(Redirection redirection, RedirectTarget from, RedirectTarget to) {
        conference.handleRedirectTarget((DialogRedirection)redirection, to);
    }
}
