package com.bravirel.sip.stack;

import javax.sip.message.Response;

/** The redirection of the invitation of a conference's leg. */
public class DialogRedirection extends Redirection
{
    RedirectTarget current;

    DialogRedirection(Response response)
    {
        super(response);
    }
}
