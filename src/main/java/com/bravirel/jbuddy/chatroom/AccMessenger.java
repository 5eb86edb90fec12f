package com.bravirel.jbuddy.chatroom;

import com.aol.acc.AccEvents;
import com.aol.acc.AccException;
import com.aol.acc.AccFileXfer;
import com.aol.acc.AccFileXferSession;
import com.aol.acc.AccImSession;
import com.aol.acc.AccParticipant;
import com.aol.acc.AccResult;
import com.aol.acc.AccSecondarySession;
import com.aol.acc.AccSecondarySessionState;
import com.aol.acc.AccSession;
import com.bravirel.jbuddy.AbstractBuddyConnection;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.conference.ConferenceBase;
import com.bravirel.jbuddy.filetransfer.AbstractFileSession;
import com.bravirel.jbuddy.filetransfer.FileSessionInvitationEvent;
import com.bravirel.jbuddy.richcontent.HtmlTextParser;
import com.bravirel.net2.Logger;
import com.bravirel.net2.ProtocolUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A client of the network that the ACC SDK reaches. The SDK is called on one thread only, the SDK
 * thread: the client's calls are queued there as {@link SessionTask}s while their callers wait for
 * the result, and the SDK's events come on that thread and go to the chat rooms of the client's
 * conference service, or to the file transfers. A file offered to the user is handed to the gateway
 * as a {@link #FILE_INVITATION} event, a {@link FileSessionInvitationEvent} whose transfer is of the
 * package of the conference service's rooms.
 */
public class AccMessenger extends AbstractBuddyConnection implements AccEvents, Runnable
{
   static final int SIGN_ON = 0, SIGN_OFF = 1, OPEN = 2, ACCEPT = 3, DECLINE = 4, CLOSE = 5,
      INVITE = 6, SEND = 7, CANCEL = 8, RESUME = 9;
   public static final String FILE_INVITATION = "fileInvitation";

   /** opaque flag; never set */
   static int debugFlag;

   /** the SDK session of the signed-on user, made on the SDK thread */
   public volatile AccSession session;

   private final String password;
   private Thread sdkThread;
   /** the calls that wait for the SDK thread; none are taken while it is stopped */
   private final LinkedList tasks = new LinkedList();
   private boolean stopped = true;
   private volatile ConferenceBase conferences;
   /** the chat sessions opened here that no room holds yet */
   private final Set opened = Collections.synchronizedSet(new HashSet());
   /** the file transfers sent or offered that are not off line */
   public final List pendingTransfers = Collections.synchronizedList(new ArrayList());

   public AccMessenger(IGateway gateway, String loginName, String password)
   {
      super(gateway, 10);
      this.name = loginName;
      this.password = password;
   }

   public Logger getLogger()
   {
      return Logger.getLogger(AccMessenger.class);
   }

   /** @return the user name in the form the client keeps names */
   public String resolveName(String userName)
   {
      return ProtocolUtil.normalizeName(protocol, userName);
   }

   public Object getConferenceService()
   {
      synchronized (opened)
      {
         if (conferences == null)
            conferences = new ChatRoomManager(this);

         return conferences;
      }
   }

   /** Makes the manager the client's conference service: its rooms get the SDK's events. */
   public void setConferenceService(ConferenceBase manager)
   {
      conferences = manager;
   }

   // the SDK calls of the chat rooms

   public AccImSession openChatSession(String roomName)
      throws IOException
   {
      return (AccImSession)call(OPEN, null, null, roomName);
   }

   public void acceptSession(AccSecondarySession secondarySession)
      throws IOException
   {
      call(ACCEPT, secondarySession, null, null);
   }

   public void declineSession(AccSecondarySession secondarySession)
      throws IOException
   {
      call(DECLINE, secondarySession, null, null);
   }

   public void closeSession(AccSecondarySession secondarySession)
      throws IOException
   {
      call(CLOSE, secondarySession, null, null);
   }

   public void inviteUser(AccImSession imSession, String userName, String invitation)
      throws IOException
   {
      call(INVITE, imSession, userName, invitation);
   }

   /** Sends the text to the room; an auto response goes as any other text. */
   public void sendMessage(AccImSession imSession, String text, boolean autoResponse)
      throws IOException
   {
      call(SEND, imSession, null, text);
   }

   /** Offers the file, or the files under the directory, to the user. */
   public AccFileXferSession sendFile(String userName, final String path, final String description)
      throws IOException
   {
      Call task = new Call(SEND, null, userName, path)
      {
         public boolean perform()
            throws Exception
         {
            value = session.sendFile(userName, path, description);
            opened.add(value);
            return true;
         }
      };
      invoke(task);
      return (AccFileXferSession)task.value;
   }

   /** Stops the transfer on both sides. */
   public void cancelSession(AccFileXferSession fileXferSession)
      throws IOException
   {
      call(CANCEL, fileXferSession, null, null);
   }

   /** Accepts the files offered, going on with the parts of them already saved. */
   public void resumeSession(AccFileXferSession fileXferSession)
      throws IOException
   {
      call(RESUME, fileXferSession, null, null);
   }

   private Object call(int op, AccSecondarySession target, String userName, String text)
      throws IOException
   {
      Call task = new Call(op, target, userName, text);
      invoke(task);
      return task.value;
   }

   /** One SDK call. */
   private class Call extends SessionTask
   {
      final int op;
      final AccSecondarySession target;
      final String userName, text;
      Object value;

      Call(int op, AccSecondarySession target, String userName, String text)
      {
         super(AccMessenger.this);
         this.op = op;
         this.target = target;
         this.userName = userName;
         this.text = text;
      }

      public boolean perform()
         throws Exception
      {
         switch (op)
         {
            case SIGN_ON:
               session.signOn(name, password);
               break;
            case SIGN_OFF:
               session.signOff();
               break;
            case OPEN:
               value = session.createImSession(text);
               opened.add(value);
               break;
            case ACCEPT:
               target.accept();
               break;
            case DECLINE:
               target.reject();
               break;
            case CLOSE:
               target.end();
               break;
            case INVITE:
               ((AccImSession)target).invite(userName, text);
               break;
            case CANCEL:
               ((AccFileXferSession)target).cancel();
               break;
            case RESUME:
               ((AccFileXferSession)target).resume();
               break;
            default:
               ((AccImSession)target).sendIm(text);
         }
         return true;
      }
   }

   // the SDK thread

   /**
    * Runs the task on the SDK thread and waits for it.
    * @return its result
    * @throws IOException with its error, or when it was cancelled because the SDK thread stopped
    */
   boolean invoke(SessionTask task)
      throws IOException
   {
      synchronized (task)
      {
         queue(task);
         return outcome(task.result, task.error, task.cancelled);
      }
   }

   public boolean invoke(com.bravirel.jbuddy.session.SessionTask task)
      throws IOException
   {
      synchronized (task)
      {
         queue(task);
         return outcome(task.result, task.error, task.cancelled);
      }
   }

   /** Queues the task, whose monitor the caller holds, and waits until it has run or was cancelled. */
   private void queue(Object task)
      throws IOException
   {
      if (Thread.currentThread() == sdkThread)
      {
         handle(task, false);
         return;
      }

      synchronized (tasks)
      {
         if (stopped)
         {
            handle(task, true);
            return;
         }
         tasks.add(task);
      }

      try
      {
         task.wait();
      }
      catch (InterruptedException e)
      {
         throw new InterruptedIOException();
      }
   }

   private static boolean outcome(boolean result, Exception error, boolean cancelled)
      throws IOException
   {
      if (cancelled)
         throw new IOException("the call was cancelled");

      if (error != null)
         AccErrorLog.handleError(error);

      return result;
   }

   /** Runs a task of either package with its runner, or cancels it. */
   private static void handle(Object task, boolean cancel)
   {
      if (task instanceof SessionTask)
      {
         if (cancel)
            ((SessionTask)task).cancel();
         else
            ((SessionTask)task).execute();
      }
      else if (cancel)
         ((com.bravirel.jbuddy.session.SessionTask)task).cancel();
      else
         ((com.bravirel.jbuddy.session.SessionTask)task).perform();
   }

   /** The SDK thread: runs the queued calls and pumps the SDK's events until the user signs off. */
   public void run()
   {
      AccSession sdk = new AccSession(this);
      synchronized (tasks)
      {
         session = sdk;
         tasks.notifyAll();
      }

      try
      {
         while (session == sdk)
         {
            Object task;
            synchronized (tasks)
            {
               task = tasks.isEmpty() ? null : tasks.removeFirst();
            }

            if (task != null)
               handle(task, false);
            else
               sdk.pump(10);
         }
      }
      catch (AccException e)
      {
         AccErrorLog.log(e);
      }

      Object[] left;
      synchronized (tasks)
      {
         stopped = true;
         left = tasks.toArray();
         tasks.clear();
      }
      for (int i = 0; i < left.length; ++i)
         handle(left[i], true);
   }

   /** Starts the SDK thread and signs the user on. */
   protected void startSession(String server, int port)
      throws IOException
   {
      Thread thread = new Thread(this, "SDK " + name);
      thread.setDaemon(true);
      synchronized (tasks)
      {
         session = null;
         stopped = false;
         sdkThread = thread;
         thread.start();
         while (session == null)
         {
            try
            {
               tasks.wait();
            }
            catch (InterruptedException e)
            {
               throw new InterruptedIOException();
            }
         }
      }

      try
      {
         call(SIGN_ON, null, null, null);
      }
      catch (IOException e)
      {
         session = null;
         throw e;
      }
      handleStateChange(true);
   }

   /** Signs the user off and stops the SDK thread; the calls still queued are cancelled. */
   protected void onDisconnected()
      throws IOException
   {
      try
      {
         call(SIGN_OFF, null, null, null);
      }
      finally
      {
         session = null;
      }
   }

   // the SDK's events, on the SDK thread

   public void onSecondarySessionStateChange(AccSession sdk, AccSecondarySession secondarySession,
      AccSecondarySessionState state, AccResult result)
      throws AccException
   {
      if (secondarySession instanceof AccFileXferSession)
      {
         onFileXferState((AccFileXferSession)secondarySession, state, result);
         return;
      }
      if (!(secondarySession instanceof AccImSession))
         return;

      AccImSession imSession = (AccImSession)secondarySession;
      if (state != AccSecondarySessionState.ReceivedProposal)
         findRoom(imSession);

      Object rooms = getConferenceService();
      if (rooms instanceof ChatRoomManager)
         ((ChatRoomManager)rooms).onSecondarySessionState(imSession, state, result);
      else
         ((com.bravirel.jbuddy.session.ChatRoomManager)rooms).onSessionState(imSession, state, result);
   }

   public void onParticipantJoined(AccSession sdk, AccImSession imSession, AccParticipant participant)
      throws AccException
   {
      Object room = findRoom(imSession);
      if (room instanceof ChatRoom)
         ((ChatRoom)room).addParticipant(participant);
      else if (room != null)
         ((com.bravirel.jbuddy.session.ChatRoom)room).onParticipantAdded(participant);
   }

   public void onParticipantLeft(AccSession sdk, AccImSession imSession, AccParticipant participant,
      AccResult result)
      throws AccException
   {
      Object room = findRoom(imSession);
      if (room instanceof ChatRoom)
         ((ChatRoom)room).onParticipantRemoved(participant, result, participant.getName(), null);
      else if (room != null)
         ((com.bravirel.jbuddy.session.ChatRoom)room).onParticipantRemoved(participant, result,
            participant.getName(), null);
   }

   public void onInviteResult(AccSession sdk, AccImSession imSession, String userName, AccResult result)
      throws AccException
   {
      Object room = findRoom(imSession);
      if (room instanceof ChatRoom)
         ((ChatRoom)room).reportFailure(userName, result.ordinal(), result);
      else if (room != null)
         ((com.bravirel.jbuddy.session.ChatRoom)room).onInviteResult(userName, result.ordinal(), result);
   }

   public void onImReceived(AccSession sdk, AccImSession imSession, AccParticipant sender, String text)
      throws AccException
   {
      ChatMessage message =
         ChatMessage.create(this, 0, resolveName(sender.getName()), sender.getName(), text);
      try
      {
         message.parseEntry(HtmlTextParser.getInstance());
      }
      catch (Exception e)
      {
         // the message keeps its text as plain content
         AccErrorLog.log(e);
      }

      Object room = findRoom(imSession);
      if (room instanceof ChatRoom)
         ((ChatRoom)room).onMessageReceived(message);
      else if (room != null)
         ((com.bravirel.jbuddy.session.ChatRoom)room).onMessageReceived(message);
   }

   /** A proposal is a file offered to the user; the transfer gets the other states. */
   private void onFileXferState(AccFileXferSession fileXferSession, AccSecondarySessionState state,
      AccResult result)
      throws AccException
   {
      if (state == AccSecondarySessionState.ReceivedProposal)
      {
         AbstractFileSession offered = conferences instanceof com.bravirel.jbuddy.session.ChatRoomManager
            ? (AbstractFileSession)new com.bravirel.jbuddy.session.FileTransfer(this, fileXferSession)
            : new AccFileTransfer(this, fileXferSession);
         pendingTransfers.add(offered);
         fireEvent(FILE_INVITATION, new FileSessionInvitationEvent(this, offered));
         return;
      }

      Object transfer = findRoom(fileXferSession);
      if (transfer instanceof AccFileTransfer)
         ((AccFileTransfer)transfer).onSessionStateChanged(state, result);
      else if (transfer != null)
         ((com.bravirel.jbuddy.session.FileTransfer)transfer).onSessionStateChanged(state, result);
   }

   public void onFileXferStart(AccSession sdk, AccFileXferSession fileXferSession, AccFileXfer xfer)
      throws AccException
   {
      Object transfer = findRoom(fileXferSession);
      if (transfer instanceof AccFileTransfer)
         ((AccFileTransfer)transfer).onFileStarted(xfer);
      else if (transfer != null)
         ((com.bravirel.jbuddy.session.FileTransfer)transfer).onFileStarted(xfer);
   }

   public void onFileXferProgress(AccSession sdk, AccFileXferSession fileXferSession, AccFileXfer xfer)
      throws AccException
   {
      Object transfer = findRoom(fileXferSession);
      if (transfer instanceof AccFileTransfer)
         ((AccFileTransfer)transfer).onFileProgress(xfer);
      else if (transfer != null)
         ((com.bravirel.jbuddy.session.FileTransfer)transfer).onFileProgress(xfer);
   }

   public void onFileXferComplete(AccSession sdk, AccFileXferSession fileXferSession, AccFileXfer xfer,
      AccResult result)
      throws AccException
   {
      Object transfer = findRoom(fileXferSession);
      if (transfer instanceof AccFileTransfer)
         ((AccFileTransfer)transfer).onFileComplete(xfer, result);
      else if (transfer != null)
         ((com.bravirel.jbuddy.session.FileTransfer)transfer).onFileComplete(xfer, result);
   }

   /** @return the pending file transfer of the SDK's transfer session */
   private Object findTransfer(AccFileXferSession fileXferSession)
   {
      synchronized (pendingTransfers)
      {
         for (int i = 0; i < pendingTransfers.size(); ++i)
         {
            Object transfer = pendingTransfers.get(i);
            if (fileXferSession == (transfer instanceof AccFileTransfer
               ? ((AccFileTransfer)transfer).fileXferSession
               : ((com.bravirel.jbuddy.session.FileTransfer)transfer).xferSession))
               return transfer;
         }
      }
      return null;
   }

   /**
    * @return the room of the chat session, or the file transfer of the transfer session; one opened
    * or sent here is waited for a while, since its room or transfer takes it only when the call has
    * returned
    */
   private Object findRoom(AccSecondarySession secondarySession)
   {
      for (int wait = 0; ; ++wait)
      {
         Object rooms = conferences;
         Object room = secondarySession instanceof AccFileXferSession
            ? findTransfer((AccFileXferSession)secondarySession)
            : rooms instanceof ChatRoomManager
            ? ((ChatRoomManager)rooms).findChatRoom((AccImSession)secondarySession)
            : rooms == null ? null
            : ((com.bravirel.jbuddy.session.ChatRoomManager)rooms).findChatRoom((AccImSession)secondarySession);

         if (room != null || wait == 1000 || !opened.contains(secondarySession))
         {
            opened.remove(secondarySession);
            return room;
         }

         try
         {
            Thread.sleep(1);
         }
         catch (InterruptedException e)
         {
            return null;
         }
      }
   }
}
