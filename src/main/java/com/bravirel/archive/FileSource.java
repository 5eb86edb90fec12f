package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Feeds the files below a root directory one after another,
 * together with their checksums.
 */
public class FileSource extends BaseCache {
	
    public FileSource(long offset, File root) throws IOException {
		
    	FileNode tree = new FileNode(root);
    	int files = tree.getFileCount(), 
    		size = tree.getSize();
    	
    	state.label = messages[3];
    	state.offset = offset;
    	state.totalFiles = files;
    	state.remainingFiles = files;
    	state.totalSize = size;
    	state.description = messages[2];
    	state.reserved = new byte[69];
    	state.digest = new byte[16];
    	
    	this.offset = offset;
    	this.root  = root;
    }
    public synchronized void close() {
    	
    	super.close();
    	if (input != null) {
    		
    		try {
    			
    			input.close();
    		} catch (IOException e) {
    			// ignored on close
    		}
    	}
    }
	public long getOffset() {
		return offset;
	}
	public File getRoot() {
		return root;
	}
	public void seek(long offset) throws IOException {
		try {
			if (isRunning()) throw new IOException(messages[1]);
		} catch (IOException e) { throw e; }
		this.offset = offset;
		state.offset = this.offset;
	}
	protected synchronized void reset() throws IOException {
		super.reset();
	}
	protected void loadRoot() throws IOException {
		loadTree(root);
		close();
	}
	private String relativePath(File file) {
		if (file.equals(root)) {
			return file.getName();
		} else {
			LinkedList relative = new LinkedList();
			StringBuffer buf = new StringBuffer();
			File parent = file.getParentFile();
				
			while (parent != null) {
				if (parent.equals(root)) {
					
					break;
				} else {
					relative.addFirst(parent.getName());
					parent = parent.getParentFile();
				}
			}
			Iterator itr = relative.iterator();
			while (itr.hasNext()) {
				String v = (String) itr.next();
				buf.append(v);
				buf.append(File.separator);
			}
			buf.append(file.getName());
			
			return buf.toString();
		}
	}
	private void loadTree(File file) throws IOException {
		try {
			
			if (file.isDirectory()) {
				
				File[] list = file.listFiles();
				if (list == null) {
					return;
				}
				for (int i = 0, j = list.length; i < j; i++)
				loadTree(list[i]);
			} else {
				loadFile(file);
			}
		} catch (IOException e) { throw e; }
	}
	private void loadFile(File file) throws IOException {
		input = null;
		try {
			
			input = new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (input == null) {
				
				return;
			}
			
			// GET FILE INFO AND SETUP COMMAND
			
			String path = relativePath(file);
			int crc = (int) ChecksumCalculator.checksum(file);
			int dateTime = (int) (file.lastModified() / 1000L);
			int size = (int) file.length();
			
			state.action = 1;
			state.status = 1;
			state.modifiedTime = dateTime;
			state.crc = crc;
			state.fileSize = size;
			state.checkOffset = 0;
			state.checkCrc = 0;
			
			state.setPath(path);
			state.operation = 257;
			
			send(state);
			
			reset();
			
			// SEND APPROPRIATE DATA ALONG WITH COMMAND
			
			currentFile = file;
			position = 0;
			length = size;
			listeners.fireOpened(new ObjectWrapper(this));
			switch (packet.operation) {
			case 514:
				
				transfer(input, size);
				reset();
				break;
			case 517:
				
				int off = packet.checkOffset, 
					check 
						= (int) ChecksumCalculator.checksum(file, off); 
	    		if (check == packet.checkCrc) {
	    
	    			state.checkOffset = off;
	    			state.checkCrc = check;
	    		}
	    		state.operation = 262;
	    		send(state);
	    		reset();
	    		if (packet.operation == 519) {
	    
	    			position = state.checkOffset;
	    			input.skip(position);
	    			transfer(input, size);
	    			reset();
	    		}
			    
				break;
		    default:
		    	break;
			}
			// every exchange has to end with operation 516
			if (packet.operation != 516) {
				throw new IOException(messages[0]);
			}
			state.remainingFiles--;
		} catch (IOException e) { throw e; }
		
		input.close();
		listeners.fireClosed(new ObjectWrapper(this));
	}
	private File root;
	private InputStream input;
	private long offset;
	private Progress state 
		= new Progress();
	private static final String[] messages;
	static {
		String[] b = new String[4];
		b[0] = decode("");
		b[1] = decode("");
		b[2] = decode("");
		b[3] = decode("");
		messages = b;
	}

	// XOR-decodes an obfuscated literal with a rolling five-step key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 107;
				break;
			case 1:
				key = 125;
				break;
			case 2:
				key = 104;
				break;
			case 3:
				key = 47;
				break;
			default:
				key = 17;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
