package com.bravirel.jbuddy.message;

import static org.junit.Assert.*;

import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.groupchat.ChatUtil;
import com.bravirel.jbuddy.groupchat.GroupChatTest;
import java.io.StringReader;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Typing notifications between two users of the XMPP server that .ci/run starts.
 */
public class MessageEventTest {

    @Test
    public void c12ComposingAndCancelledArriveAsClientEvents() throws Exception {
        GroupChatTest.User alice = null, bob = null;
        try {
            alice = new GroupChatTest.User("alice");
            bob = new GroupChatTest.User("bob");
            MessageEventNotifier toBob = new MessageEventNotifier(alice.client);
            new MessageEventNotifier(bob.client);
            toBob.sendComposing("bob@localhost");
            assertEquals(10, ((IMessage) bob.next(ChatUtil.MESSAGE)[1]).getType());
            toBob.sendCancelled("bob@localhost");
            assertEquals(11, ((IMessage) bob.next(ChatUtil.MESSAGE)[1]).getType());
        } finally {
            GroupChatTest.signOut(alice);
            GroupChatTest.signOut(bob);
        }
    }

    /**
     * The element names of the event IQ are hidden (EventIQProvider.java:9-63): no child is read and the
     * closing element is never recognised, so the parser runs to the end of the input and fails there.
     */
    @Test
    public void c12EventIqElementNamesHidden() throws Exception {
        XmlPullParser parser = new MXParser();
        parser.setInput(new StringReader("<iq type='set' id='e1'><x><i>7</i><n>3</n><v>text</v></x></iq>"));
        parser.next();
        try {
            new EventIQProvider().parseIQ(parser);
            fail("an event IQ read without element names");
        } catch (XmlPullParserException expected) {
        }
    }
}
