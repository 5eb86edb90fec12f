/*
 * Shows a message above a row of two labelled buttons; each button carries two action listeners,
 * one that dispatches to the overridable press hooks and one that closes the dialog through
 * closeDialog.
 */
package com.bravirel.codec;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;

/**
 * A message with two buttons; either button closes the dialog after its
 * handler has run.
 */
public class ButtonDialog extends Dialog {
    Button firstButton;
    Button secondButton;

    public ButtonDialog(Frame owner, String title, String message, String first, String second, boolean modal) {
        super(owner, title, modal);
        firstButton = new Button(first);
        secondButton = new Button(second);
        ButtonListener buttons = new ButtonListener(this);
        CloseListener closer = new CloseListener(this);
        firstButton.addActionListener(buttons);
        firstButton.addActionListener(closer);
        secondButton.addActionListener(buttons);
        secondButton.addActionListener(closer);
        Panel panel = new Panel();
        panel.add(firstButton);
        panel.add(secondButton);
        add(new Label(message), BorderLayout.CENTER);
        add(panel, BorderLayout.SOUTH);
        // Sizes the dialog to its label and button panel, so it has to come after both are added.
        pack();
    }

    /**
     * Empty hook that a subclass overrides to act on the first button.
     */
    protected void firstButtonPressed(ActionEvent e) {
    }

    protected void secondButtonPressed(ActionEvent e) {
    }

    /**
     * Hides the dialog first, then disposes it to release its native resources.
     */
    private void close() {
        setVisible(false);
        dispose();
    }

    static void closeDialog(ButtonDialog dialog) {
        dialog.close();
    }
}
