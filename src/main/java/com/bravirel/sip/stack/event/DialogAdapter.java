package com.bravirel.sip.stack.event;

import com.bravirel.sip.stack.CallLeg;
import com.bravirel.sip.stack.Dialog;
import com.bravirel.sip.stack.DialogEvent;
import com.bravirel.sip.stack.Info;

import javax.sip.address.Address;
import javax.sip.message.Response;

/** Hears what happens to a conference and its legs. */
public class DialogAdapter
{
    /** A leg's invitation was answered, provisionally or finally. */
    public void responseReceived(Dialog dialog, Response response)
    {
    }

    /** A leg's invitation had no answer, or could not be sent. */
    public void errorReceived(Dialog dialog, String reason)
    {
    }

    /** The first leg was established. */
    public void dialogConfirmed(Dialog dialog)
    {
    }

    public void eventReceived(Dialog dialog, DialogEvent event)
    {
    }

    /** A leg's invitation was refused. */
    public void errorResponseReceived(Dialog dialog, Response response)
    {
    }

    /** The conference ended for this end. */
    public void dialogTerminated(Dialog dialog)
    {
    }

    /** A leg was established between the party that invited and the one invited. */
    public void legsEstablished(Dialog dialog, CallLeg from, CallLeg to)
    {
    }

    /** A party of a leg asked for the address to be brought in. */
    public void transferRequested(Dialog dialog, Address source, boolean refer)
    {
    }

    public void infoReceived(Dialog dialog, Info info)
    {
    }

    public void infoResponseReceived(Dialog dialog, Info info)
    {
    }

    public void infoFailed(Dialog dialog, Info info)
    {
    }
}
