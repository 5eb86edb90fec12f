package com.bravirel.jbuddy.msn;

import com.bravirel.jbuddy.filetransfer.IFileSessionListener;

import java.io.File;
import java.io.IOException;

/**
 * A class used to wrap file sessions with their necessary interfaces.
 */
public class MsnFileSession extends com.bravirel.jbuddy.filetransfer.AbstractFileSession {
	/**
	 * Used to decline a file transfer when requested.
	 */
	private static final String declineMessage =
		decode(
			"");
	
	/**
	 * The transfer session.
	 */
	private Settings transferSession;
	
	/**
	 * The wrapped file transfer.
	 */
	private com.bravirel.protocol.transfer.file.FileTransfer transfer;
	
	
	/**
	 * Creates a new session of the given data.
	 * 
	 * @param client the parent client 
	 * @param transferSession the settings for the transfer
	 * @throws IOException 
	 */
	public MsnFileSession(MsnClient client, 
			Settings transferSession)
			throws IOException {
		super(client, transferSession.getFileName(), transferSession.getFileSize(), 1, false);
		this.transferSession = transferSession;
		
		// listen for session events:
		transferSession.setTransferListener(
			new IncomingFileListener(this));
		
		// create the transfer:
		this.transfer = new com.bravirel.protocol.transfer.file.FileTransfer(
			transferSession.getTransferId(), transferSession.getFileName());
		this.transfer.setListener(
			new IncomingFileTransferListener(this));
		this.transfer.setSaveDirectory(getSaveToDirectory());		
	}
	
	public void accept() throws IOException {
		transferSession.accept();
	}
	
	public void decline(String reason) throws IOException {
		transferSession.decline(declineMessage);
	}
	
	
	public void disconnect() {
		this.transfer.close();
		super.disconnect();
	}
	
	/**
	 * Fetches the current file being transferred.
	 * 
	 * @return the current file.
	 */
	public File getCurrentFile() {
		return transfer.getCurrentFile();
	}
	
	/**
	 * Gets the progress of the current file
	 * @return the progress of the current file.
	 */
	public long getCurrentFileProgress() {
		return transfer.getCurrentFileProgress();
	}
	

	
	/**
	 * @return the current file size.
	 */
	public long getCurrentFileSize() {
		return transfer.getCurrentFileSize();
	}
	
	/**
	 * @see com.bravirel.jbuddy.filetransfer.AbstractFileSession#isConnected()
	 */
	public boolean isConnected() {
		return transfer.isConnected();
	}
	
	/**
	 * @return the protocol specific file transfer object.
	 */
	public com.bravirel.protocol.transfer.file.FileTransfer getTransfer() {
		return transfer;
	}
	
	/**
	 * @see com.bravirel.jbuddy.filetransfer.AbstractFileSession#getRecipient()
	 */
	public String getRecipient() {
		return getClient().getName();
	}
	
	/**
	 * @see com.bravirel.jbuddy.filetransfer.AbstractFileSession#getSender()
	 */
	public String getSender() {
		return transferSession.getSender();
	}
	
	/**
	 * Sets the range of ports to use.
	 * @param portLowerBound the lower-port bound
	 * @param portUpperBound the upper-port bound
	 */
	public void setPortRange(int portLowerBound, int portUpperBound) {
		transferSession.setPortRange(portLowerBound, portUpperBound);
	}
	
	/**
	 * Sets the directory files are saved to.
	 * 
	 * @param directory the directory to save.
	 */
	public void setSaveToDirectory(File directory) throws IOException {
		super.setSaveToDirectory(directory);
		transfer.setSaveDirectory(directory);
	}
	
	// accessors used by the session's listeners.
	static IFileSessionListener getAcceptListener(MsnFileSession session) {
		return session.listener;
	}
	
	static IFileSessionListener getCancelListener(MsnFileSession session) {
		return session.listener;
	}
	
	static Settings getTransferSession(MsnFileSession session) {
		return session.transferSession;
	}
	
	static com.bravirel.protocol.transfer.file.FileTransfer getTransferOf(MsnFileSession session) {
		return session.transfer;
	}
	
	static IFileSessionListener getConnectedListener(MsnFileSession session) {
		return session.listener;
	}
	
	static IFileSessionListener getConnectFailListener(MsnFileSession session) {
		return session.listener;
	}
	
	static IFileSessionListener getListener(MsnFileSession session) {
		return session.listener;
	}
	
	static IFileSessionListener getSessionListener(MsnFileSession session) {
		return session.listener;
	}
	
	static IFileSessionListener getFileSessionListener(MsnFileSession session) {
		return session.listener;
	}
	
	/**
	 * Decodes a stored string.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 126;
				break;
			case 1:
				key = 53;
				break;
			case 2:
				key = 23;
				break;
			case 3:
				key = 14;
				break;
			default:
				key = 47;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
