package com.bravirel.core.sip.event;

import com.bravirel.core.sip.Dialog;
import com.bravirel.core.sip.SipRequest;

/** Hears of the requests that arrive within the dialogs of sessions; the listener answers them. */
public class DialogAdapter {

    public void requestReceived(Dialog dialog, SipRequest request) {
    }
}
