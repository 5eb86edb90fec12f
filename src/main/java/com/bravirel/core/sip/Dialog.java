package com.bravirel.core.sip;

/** The SIP dialog that a session's requests pass in. */
public class Dialog {
    final javax.sip.Dialog dialog;

    Dialog(javax.sip.Dialog dialog) {
        this.dialog = dialog;
    }

    public String toString() {
        return dialog.getDialogId();
    }
}
