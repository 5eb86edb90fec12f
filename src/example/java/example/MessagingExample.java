/*
 * Builds a gateway that prints each client event and the stack trace of each exception, then asks
 * the factory for a client with that gateway. When the factory returns null, it uses an anonymous
 * AbstractBuddyConnection subclass instead. It then parses a small HTML fragment into rich
 * content, wraps it in a message to "friend", and prints that content twice: once through its
 * string form and once as XML.
 */
package example;

import com.bravirel.jbuddy.AbstractBuddyConnection;
import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.IClientFactory;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.IMessageFactory;
import com.bravirel.jbuddy.richcontent.HtmlTextParser;

/**
 * Asks the library for a client, then shows the rich content of a message.
 */
public class MessagingExample {

    public static void main(String[] args) throws Exception {
        IGateway gateway = new IGateway() {
            public void handleEvent(IClient client, String event, Object data) {
                System.out.println("event " + event + " of " + client.getName());
            }

            public void handleException(Exception error) {
                error.printStackTrace();
            }
        };
        // A null result means the factory refused a client, and every later step needs a client
        // that is not null.
        IClient client = IClientFactory.factory(gateway, 70, "me", "secret");
        if (client == null) {
            System.out.println("The factory refused a client: the library is not licensed.");
            // a client of the caller's own, as AbstractBuddyConnection's comments ask for
            client = new AbstractBuddyConnection(gateway, 70) {
                protected void startSession(String server, int port) {
                }
            };
        }
        IMessage message = IMessageFactory.factory(0, client, "friend",
                HtmlTextParser.getInstance().parseString("<b>Hello</b><font color=\"#0000ff\">world</font><br>"));
        System.out.println("as plain text: " + message.getRichContent());
        System.out.println("as XML: " + message.getRichContent().toXml());
    }
}
