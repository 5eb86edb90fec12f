package com.bravirel.jbuddy.listeners;

import com.bravirel.sip.stack.CallLeg;
import com.bravirel.sip.stack.Dialog;
import com.bravirel.sip.stack.DialogEvent;
import com.bravirel.sip.stack.Info;
import com.bravirel.sip.stack.event.DialogAdapter;

import javax.sip.address.Address;
import javax.sip.message.Response;

/**
 * DialogListener forwards the events of a dialog to the owning conference.
 */
class DialogListener
    extends DialogAdapter {

    private static final String messages[] = {
        decode(""), decode(""), decode(""), decode("")
    };
    
    private final ConferenceImpl conference;    

    DialogListener(ConferenceImpl conference) {
        super();
        this.conference = conference;
    }

    /* Reverses the XOR encoding of the message texts. */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 60;
                break;
            case 1:
                key = 121;
                break;
            case 2:
                key = 86;
                break;
            case 3:
                key = 34;
                break;
            default:
                key = 13;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void responseReceived(Dialog dialog, Response response) {
        ConferenceImpl.onResponse(conference, messages[1] + response.getStatusCode() + " " + response.getReasonPhrase());
    }
    
    /**
     * @param dialog the dialog on which an error was received.
     * @param reason the reason.
     */
    public void errorReceived(Dialog dialog, String reason) {
      ConferenceImpl.onError(conference,messages[1] + reason);
    }

    public void dialogConfirmed(Dialog dialog) {
        ConferenceImpl.onConfirmed(conference,messages[2]);
    }
    
    /**
     * @param event the event received.
     */
    public void eventReceived(Dialog dialog, DialogEvent event) {
        conference.handleEvent(event);
    }
    
    public void errorResponseReceived(Dialog dialog, Response response) {
        ConferenceImpl.onErrorResponse(conference,messages[0] + response.getStatusCode() + " " + response.getReasonPhrase());
    }

    public void dialogTerminated(Dialog dialog) {
        ConferenceImpl.onTerminated(conference,messages[3]);
    }
    
    /**
     * @param dialog the original dialog.
     * @param from the originator leg.
     * @param to the originated leg.
     */
    public void legsEstablished(Dialog dialog, CallLeg from, CallLeg to) { 
        conference.handleLegs(from, to);
    }
    
    /**
     * @param dialog the dialog on which the request was received.
     * @param source the address the transfer is initiated by.
     * @param refer the flag passed on to the conference.
     */    
    public void transferRequested(Dialog dialog, Address source, boolean refer) {
        conference.handleTransfer(source, refer);
    }
    
    /**
     * @param dialog the dialog on which the request was received.
     * @param notification the notification.
     */
    public void infoReceived(Dialog dialog, Info notification) {
        conference.handleInfo(notification);
    }
    
    /**
     * @param dialog the dialog on which the response was received.
     * @param notification the notification.
     */
    public void infoResponseReceived(Dialog dialog, Info notification) {
        conference.handleInfoResponse(notification);
    }
    
    /**
     * @param dialog the dialog on which the error was received.
     * @param notification the notification.
     */
    public void infoFailed(Dialog dialog, Info notification) {
        conference.handleInfoFailure(notification);
    }
}
