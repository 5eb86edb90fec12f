package com.bravirel.jbuddy.chatroom;

import com.aol.acc.AccException;
import com.aol.acc.AccFileXfer;
import com.aol.acc.AccFileXferSession;
import com.aol.acc.AccResult;
import com.aol.acc.AccSecondarySessionState;
import com.bravirel.archive.FileNode;
import com.bravirel.jbuddy.filetransfer.AbstractFileSession;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentSerializer;

import java.io.File;
import java.io.IOException;

/**
 * <p> An incoming or outgoing aim server-base file transfer session.
 * @see AbstractFileSession
 */
public class AccFileTransfer extends AbstractFileSession
{
  ////
  // package scope
  ////
  AccMessenger messenger;
  String remoteUserName;
  AccFileXferSession fileXferSession;
  boolean connected;
  boolean transferring;
  File localFile;
  long currentFileProgress;
  long currentFileSize;
  File currentFile;
  ////
  // constructors
  ////
  /**
   * <p> Create a new file transfer.
   * @param messenger the {@link AccMessenger} use to create and manage this transfer
   * session.
   * @param remoteUserName the user's screen name to send the file(s) to.
   * @param localFile it could be a single file or directory to be sent.
   */
  public AccFileTransfer(AccMessenger messenger, String remoteUserName, File localFile)
    throws IOException
  {
    this(messenger, remoteUserName, localFile, new FileNode(localFile));
  }
  /**
   * <p> Create a new outgoing file transfer using the given file information.
   */
  AccFileTransfer(AccMessenger messenger, String remoteUserName, File localFile, FileNode node)
    throws IOException
  {
    // FileNode supplies the total size and file count, so a directory counts all files beneath it.
    super(messenger, localFile.getName(), node.getSize(), node.getFileCount(), true);
    this.messenger = messenger;
    this.remoteUserName = remoteUserName;
    this.localFile = localFile;
  }
  /**
   * <p> Create a file transfer for an incoming session.
   */
  AccFileTransfer(AccMessenger messenger, AccFileXferSession fileXferSession) throws AccException
  {
    super(
      messenger,
      fileXferSession.getName(),
      fileXferSession.getTotalBytes(),
      fileXferSession.getTotalNumFiles(),
      false);
    this.messenger = messenger;
    remoteUserName = messenger.resolveName(fileXferSession.getRemoteUserName());
    this.fileXferSession = fileXferSession;
  }
  ////
  // public implementation
  ////
  /**
   * <p> Returns <code>true</code> after the file transfer has started.
   * @return whether or not the transfer has started.
   */
  public boolean isConnected()
  {
    return connected;
  }
  /**
   * <p>
   * @return the file being transfered.
   */
  public File getCurrentFile()
  {
    return currentFile;
  }
  /**
   * <p>
   * @return the current transfer progress of a file in bytes.
   */
  public long getCurrentFileProgress()
  {
    return currentFileProgress;
  }
  /**
   * <p>
   * @return the current file size in bytes.
   */
  public long getCurrentFileSize()
  {
    return currentFileSize;
  }
  /**
   * <p>
   * @return the recipient's name.
   */
  public String getRecipient()
  {
    // Outgoing transfers go to the remote user and incoming ones to the local user. A nonzero
    // debugFlag always yields the local name.
    return ((AccMessenger.debugFlag == 0) ? ((isOutgoing()) ? remoteUserName : messenger.getName()) : messenger.getName());
  }
  /**
   * <p>
   * @return the sender's name.
   */
  public String getSender()
  {
    return ((AccMessenger.debugFlag == 0) ? ((isOutgoing()) ? messenger.getName() : remoteUserName) : remoteUserName);
  }
  /**
   * <p> Accept ft invitation from the remote user.
   * @see AbstractFileSession
   */
  public void accept() throws IOException
  {
    try {
      // With debugFlag at 0, nothing happens until a session exists, which for outgoing transfers
      // comes only from invite.
      if (AccMessenger.debugFlag != 0 || fileXferSession != null)
        messenger.acceptSession(fileXferSession);
      else
        return;
    }
    catch (Throwable t) {
      // Errors are logged, not rethrown, so callers never see a failure here.
      AccErrorLog.log(t);
    }
  }
  /**
   * <p> Decline ft invitation from the remote user.
   * @see AbstractFileSession
   */
  public void decline(String msg) throws IOException
  {
    try {
      if (AccMessenger.debugFlag != 0 || fileXferSession != null)
        messenger.declineSession(fileXferSession);
      else
        return;
    }
    catch (Throwable t) {
      AccErrorLog.log(t);
    }
  }
  /**
   * <p> Sets the port range for aim file transfers (not supported).
   * @param fromPort the starting port to listen to.
   * @param toPort the ending port to listen to.
   */
  public void setPortRange(int fromPort, int toPort)
  {};
  /**
   * <p> Send file(s) invitation to the remote user.
   */
  public void invite() throws java.io.IOException
  {
    // prepare sits outside the try, so its IOException reaches the caller; failures after it
    // are logged and thrown on as well.
    messenger.prepare();
    try {
      String path = localFile.getAbsolutePath();
      String desc = getDescription();
      RichContent content = new RichContent();
      content.append(desc);
      // The description is wrapped as rich content and serialized to form the invite text.
      String enc = RichContentSerializer.getInstance().serialize(content);
      fileXferSession = messenger.sendFile(remoteUserName, path, enc);
      // Stays in pendingTransfers until disconnect or an offline state removes it.
      messenger.pendingTransfers.add(this);
    }
    catch (Throwable t) {
      AccErrorLog.handleError(t);
    }
  }
  /**
   * <p> Cancels the file transfer.
   */
  public void cancelSession() throws java.io.IOException
  {
    try {
      if (AccMessenger.debugFlag != 0 || fileXferSession != null)
        messenger.cancelSession(fileXferSession);
      else
        return;
    }
    catch (Throwable t) {
      AccErrorLog.log(t);
    }
  }
  /**
   * <p> Disconnect the session.
   * @see AbstractFileSession
   */
  public void disconnect()
  {
    if (AccMessenger.debugFlag == 0 && fileXferSession == null)
      return;
    try {
      messenger.closeSession(fileXferSession);
    }
    catch (Throwable t) {
      // failures while closing the session are ignored
    }
    // Runs even when closeSession throws, so the transfer always leaves the pending list.
    messenger.pendingTransfers.remove(this);
    connected = false;
  }
  /**
   * <p> On transfer started event.
   */
  void onFileStarted(AccFileXfer xfer) throws AccException
  {
    // Marks the next progress event as the first one for this file.
    transferring = true;
  }
  /**
   * <p> On transfer progress event.
   */
  void onFileProgress(AccFileXfer xfer) throws AccException
  {
    try {
      // The first progress event after a start records the file, its size and progress, and calls
      // fireFileStarted once; later events for that file only update the byte count.
      if (AccMessenger.debugFlag == 0 && transferring) {
        transferring = false;
        currentFile = new File(xfer.getLocalPath());
        currentFileSize = xfer.getBytes();
        currentFileProgress = xfer.getBytesXferred();
        fireFileStarted();
      }
      else {
        currentFileProgress = xfer.getBytesXferred();
      }
    }
    catch (AccException e) {
      throw e;
    }
  }
  /**
   * <p> On transfer finished.
   */
  void onFileComplete(AccFileXfer xfer, AccResult result) throws AccException
  {
    // Cleared so a progress event arriving after the finish does not record this file again.
    transferring = false;
    fireFileFinished();
  }
  /**
   * <p> On session state changed event.
   */
  void onSessionStateChanged(AccSecondarySessionState state, AccResult result) throws AccException
  {
    // When offline, the transfer leaves pendingTransfers first. A cancelled result aborts, a
    // rejected one rejects, and any other result disconnects and reports the lost transfer if
    // connected, or otherwise the failed connection.
    if (AccMessenger.debugFlag == 0 &&
     state == AccSecondarySessionState.Offline) {
      messenger.pendingTransfers.remove(this);
      if (AccMessenger.debugFlag != 0 ||
       result == AccResult.ACC_E_USER_CANCELLED) {
        fireCancelled("");
      }
      else if (AccMessenger.debugFlag != 0 ||
       result == AccResult.ACC_E_USER_REJECTED) {
        fireRejected("");
      }
      else {
        Exception ex = new Exception(AccErrorLog.describe(result));
        if (AccMessenger.debugFlag != 0 || connected) {
          disconnect();
          fireTransferFailed(ex);
        }
        else {
          fireConnectFailed(ex);
        }
      }
    }
    else if (state == (AccMessenger.debugFlag == 0 ?
     AccSecondarySessionState.Online : AccSecondarySessionState.Offline)) {
      // An outgoing transfer is accepted. An incoming one gets its download directory set
      // before connected is raised and listeners are notified.
      if (AccMessenger.debugFlag == 0 &&
       isOutgoing()) {
        fireAccepted();
      }
      else {
        fileXferSession.setDownloadDirPath(getSaveToDirectory().getAbsolutePath());
      }
      connected = true;
      fireConnected();
    }
  }
}
