/*
 * Closes a ButtonDialog on an action: a modal dialog is only hidden, a non-modal one goes to
 * ButtonDialog.closeDialog.
 */
package com.bravirel.codec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseListener implements ActionListener {
    private final ButtonDialog dialog;

    CloseListener(ButtonDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        if (dialog.isModal())
            dialog.setVisible(false);
        else
            ButtonDialog.closeDialog(dialog);
    }
}
