/*
 * Routes action events from a ButtonDialog's two buttons to that dialog's matching handler
 * methods.
 */
package com.bravirel.codec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonListener implements ActionListener {
    private final ButtonDialog dialog;

    ButtonListener(ButtonDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        // Compares by reference, so events from any other source are ignored.
        if (e.getSource() == dialog.firstButton)
            dialog.firstButtonPressed(e);
        else
            if (e.getSource() == dialog.secondButton)
                dialog.secondButtonPressed(e);

    }
}
