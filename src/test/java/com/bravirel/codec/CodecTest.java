/*
 * Exercises codec and licence helpers only through their results: Unicode escaping in two twin
 * escaper classes, classes whose static setup fails, a name checksum and peer discovery that throw
 * before doing work, CalendarDate parsing and range checks, and how ButtonDialog routes button
 * clicks. Each test builds its own inputs, and the tests share no state.
 */
package com.bravirel.codec;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import org.junit.Test;

public class CodecTest {

    @Test
    public void f4UnicodeEscaping() {
        // The emoji is a surrogate pair and must come out as one five-digit code point, 1f600, not
        // as two four-digit halves. The é comes out as 00e9.
        String text = "a\u00e9\ud83d\ude00z";
        // the escape prefix is hidden: what is left is the hexadecimal code point
        assertEquals("a00e91f600z", com.calnodor.UnicodeEscaper.escape(text));
        assertEquals("a00e91f600z", UnicodeEscaper.escape(text));
        // 0x41 is padded to four hex digits, so code points below 0x1000 get leading zeros.
        assertEquals("0041", UnicodeEscaper.escapeCodePoint(0x41));
        // an unpaired surrogate is escaped alone and holds back nothing
        String unpaired = "\ud83d\u00e9\ud83d";
        assertEquals("d83d00e9d83d", com.calnodor.UnicodeEscaper.escape(unpaired));
        assertEquals("d83d00e9d83d", UnicodeEscaper.escape(unpaired));
    }

    @Test
    public void f5KeyAlgorithmIsHidden() throws Exception {
        // Loading either class runs its static initializer, which the test expects to fail with a
        // RuntimeException wrapped in ExceptionInInitializerError.
        for (String name : new String[] {"com.selvarel.KeyUtil", "com.bravirel.codec.rsa.RsaKeys"}) {
            try {
                Class.forName(name);
                fail(name);
            } catch (ExceptionInInitializerError expected) {
                assertTrue(expected.getCause() instanceof RuntimeException);
            }
        }
    }

    @Test
    public void f19LicencePieces() throws Exception {
        // the pads and tables of the name checksum are hidden
        try {
            KeyChecksum.computeChecks("licensee");
            fail();
        } catch (RuntimeException expected) {
        }
        // so discovery stops before it sends anything
        try {
            // These arguments pass the checks exercised in licenceArgumentsAreChecked, so the
            // failure comes from the later string handling, not from argument validation.
            DiscoveryThread.discoverPeers("licensee", 2, null, 1);
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
        // The text is year, month and day separated by spaces. An empty string leaves the date
        // unset, and the no-argument constructor prints as "".
        CalendarDate date = new CalendarDate("2010 5 17");
        assertTrue(date.isSet());
        assertEquals(2010, date.getYear());
        assertEquals(17, date.getDay());
        assertFalse(new CalendarDate("").isSet());
        assertEquals("", new CalendarDate().toString());
    }

    @Test
    public void licenceArgumentsAreChecked() throws Exception {
        // Each string breaks one bound: 1998 and 2031 fall outside the accepted years, month 13
        // and day 32 are out of range, and every one is reported as NumberFormatException.
        for (String bad : new String[] {"1998 1 1", "2031 1 1", "2010 13 1", "2010 1 32"}) {
            try {
                new CalendarDate(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
            }
        }
        try {
            DiscoveryThread.discoverPeers(null, 2, null, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            DiscoveryThread.discoverPeers("licensee", 0, null, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Calls every registered listener directly with an ACTION_PERFORMED event, so the dialog is
     * driven without user input or the AWT event queue.
     */
    private static void click(Button button) {
        ActionEvent event = new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel());
        ActionListener[] listeners = button.getActionListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].actionPerformed(event);
        }
    }

    @Test
    public void f19NoticeDialog() {
        final StringBuffer pressed = new StringBuffer();
        // The last argument, false, makes the dialog non-modal, so setVisible returns at once and
        // the click can follow on the same thread.
        ButtonDialog dialog = new ButtonDialog(null, "notice", "unlicensed", "ok", "later", false) {
            protected void firstButtonPressed(ActionEvent e) {
                pressed.append("first");
            }

            protected void secondButtonPressed(ActionEvent e) {
                pressed.append("second");
            }
        };
        dialog.setVisible(true);
        click(dialog.secondButton);
        assertEquals("second", pressed.toString());
        // Pressing a button in the non-modal dialog disposes it rather than only hiding it.
        assertFalse(dialog.isDisplayable());

        // setVisible is never called on the modal dialog, since a modal dialog would block this
        // thread. The click only hides it, so it stays displayable and dispose must be called by
        // hand.
        ButtonDialog modal = new ButtonDialog(null, "notice", "unlicensed", "ok", "later", true);
        click(modal.firstButton);
        assertFalse(modal.isVisible());
        assertTrue(modal.isDisplayable());
        modal.dispose();
    }
}
