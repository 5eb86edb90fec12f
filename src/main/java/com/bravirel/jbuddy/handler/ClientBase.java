package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.Session;
import com.bravirel.core.sip.SessionState;
import com.bravirel.core.sip.SipMessage;
import com.bravirel.core.sip.SipRequest;
import com.bravirel.core.sip.Transport;
import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.ClientConnection;
import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.ILcsClient;
import com.bravirel.jbuddy.database.AddressBook;
import com.bravirel.jbuddy.database.AddressBookProvider;
import com.bravirel.messaging.Message2;
import com.bravirel.metrics.SipSessionContext;
import com.bravirel.net2.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The SIP client of the address-book protocol. Its endpoint is opened at the
 * host and port it connects to, and peers reach its user at
 * sip:loginname@host:port; it reaches theirs in the same form. A message to a
 * peer opens a conversation, a session that carries the messages of both; a
 * message or notification that arrives reaches the gateway as the event
 * {@link #MESSAGE} with a {@link ChatMessage}, or {@link #NOTIFICATION} with
 * the notification's text.
 */
public class ClientBase extends ClientConnection implements ILcsClient
{
   public static final String MESSAGE = "message";
   public static final String NOTIFICATION = "notification";

   protected Logger logger;
   private String loginName;
   private final String password;
   private AddressBookProvider addressBookProvider;
   private Transport transport;
   private final Map conversations = new HashMap();

   public ClientBase(IGateway owner, int protocol, String loginName, String password)
   {
      super(owner, protocol);
      this.name = loginName;
      this.loginName = loginName;
      this.password = password;
      configureClient();
   }

   public ClientBase(IGateway owner, Message2 request)
   {
      super(owner, request);
      this.password = "";
      configureClient();
   }

   /** Sets the client up as it is made: its logger. */
   protected void configureClient()
   {
      logger = Logger.getLogger(ClientBase.class);
   }

   /**
    * Opens the client's endpoint at the host and port, 0 for any free one.
    * @return whether it is on line
    */
   public synchronized boolean connect(String host, int port) throws IOException
   {
      try
      {
         transport = new Transport(new SipSessionContext(loginName, password, host, port));
      }
      catch (Exception e)
      {
         throw new IOException(e.toString());
      }
      new ConnectionHandler(this, transport);
      new TransactionHandler(this, transport);
      super.connect(host, port);
      transport.connect();
      return isOnline();
   }

   protected void disconnectSession(boolean remote)
   {
      Transport closing;
      synchronized (this)
      {
         closing = transport;
         transport = null;
      }
      if (closing != null)
      {
         closing.disconnect();
      }
   }

   /** Sends a text message to the peer of the name, user@host:port, in the conversation with it. */
   public void sendMessage(String peer, String text) throws IOException
   {
      try
      {
         SessionHandler conversation;
         synchronized (conversations)
         {
            conversation = (SessionHandler)conversations.get(peer);
            if (conversation == null)
            {
               if (transport == null)
               {
                  throw new IOException("not connected");
               }
               Session session = transport.createSession(peer);
               conversation = new SessionHandler(this, session);
               conversations.put(peer, conversation);
               conversation.send(text);
               session.start(SessionHandler.TEXT);
               return;
            }
         }
         conversation.send(text);
      }
      catch (IOException e)
      {
         throw e;
      }
      catch (Exception e)
      {
         throw new IOException(e.toString());
      }
   }

   public void endConversation(String buddyName)
   {
      SessionHandler conversation;
      synchronized (conversations)
      {
         conversation = (SessionHandler)conversations.remove(buddyName);
      }
      try
      {
         if (conversation != null)
         {
            conversation.session.terminate();
         }
      }
      catch (Exception e)
      {
         failed(e);
      }
   }

   public void setLoginName(String loginName)
   {
      this.loginName = loginName;
   }

   public String getLoginName()
   {
      return loginName;
   }

   public AddressBookProvider getAddressBookProvider()
   {
      return addressBookProvider;
   }

   public void setAddressBookProvider(AddressBookProvider abp)
   {
      addressBookProvider = abp;
   }

   /** @return the user's address book, from the provider */
   public AddressBook getAddressBook() throws Exception
   {
      if (addressBookProvider == null)
      {
         throw new IOException("no address book provider");
      }
      return addressBookProvider.findPage(loginName);
   }

   /** @return the buddy at the address, user@host:port */
   public IBuddy[] resolveBuddies(String buddyName) throws IOException
   {
      if (buddyName.indexOf('@') < 1)
      {
         throw new IOException("no address: " + buddyName);
      }
      return new IBuddy[] {new Buddy(this, buddyName)};
   }

   // what the handlers report

   void connected()
   {
      handleStateChange(true);
   }

   void failed(Exception e)
   {
      logger.logException(e);
      errorHandler.handleException(e);
   }

   void disconnected()
   {
      SessionHandler[] open;
      synchronized (conversations)
      {
         open = (SessionHandler[])conversations.values().toArray(new SessionHandler[0]);
         conversations.clear();
      }
      for (int i = 0; i < open.length; i++)
      {
         SessionHandler.notifySessionTerminated(open[i], "disconnected");
      }
      super.disconnectSession(false);
   }

   void conversationOffered(SipRequest invite) throws Exception
   {
      sessionOffered(transport.openSession(invite));
   }

   /** @return the transport, while the client is connected */
   protected synchronized Transport getTransport()
   {
      return transport;
   }

   /** Takes up the session a peer offers, as a conversation. */
   protected void sessionOffered(Session session) throws Exception
   {
      SessionHandler conversation = new SessionHandler(this, session);
      SessionHandler replaced;
      synchronized (conversations)
      {
         replaced = (SessionHandler)conversations.put(session.getPeer(), conversation);
      }
      if (replaced != null)
      {
         replaced.session.terminate();
         if (replaced.session.getState() == SessionState.TERMINATED)
         {
            SessionHandler.notifySessionTerminated(replaced, "another session was offered");
         }
      }
      session.accept(SessionHandler.TEXT);
   }

   void ended(SessionHandler conversation)
   {
      synchronized (conversations)
      {
         if (conversations.get(conversation.session.getPeer()) == conversation)
         {
            conversations.remove(conversation.session.getPeer());
         }
      }
   }

   void deliver(SipMessage message)
   {
      fireEvent(MESSAGE, ChatMessage.create(this, 0, message.getSender(), message.getText()));
   }

   void notified(SipMessage notification)
   {
      fireEvent(NOTIFICATION, notification.getText());
   }
}
