package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Transfers files between a peer and a local cache directory. Local
 * copies whose length and checksum match what the peer reports are
 * kept or resumed instead of being received again.
 */
public class DiskCache extends BaseCache {
  private OutputStream output;
  private ChecksumCalculator checksum;
  private File cacheDir;
  private long capacity;
  
  /**
   * Instantiates a DiskCache with the given capacity. The cache
   * directory starts out as File.separator.
   */
  public DiskCache(long capacity) throws IOException {
    this.cacheDir = new File(File.separator).getCanonicalFile();
    this.checksum = new ChecksumCalculator();
    this.capacity = capacity;
  }

  /**
   * Connects to the peer at the given host and port.
   * 
   * @param  hostname  the peer's host
   * @param  port      the peer's port
   *
   * @throws  IOException  if the connection cannot be opened
   */
  public synchronized void connect(String hostname, int port)
        throws IOException { 
    connect(new Socket(hostname, port));
  }

  /**
   * Closes the connection to peer and any open output file.
   */
  public synchronized void close() {
    try {
      super.close();
      if (output != null) output.close();
    } catch (IOException e) {}
  }

  /**
   * @return  the capacity given at construction
   */
  public long getCapacity() {
    return capacity;
  }

  /**
   * @return  the current cache directory.
   */
  public File getCacheDir() {
    return cacheDir;
  }

  /**
   * Sets the cache directory if given File denotes a directory.
   * 
   * @throws  IOException  if the given File is not a directory.
   */
  public synchronized void setCacheDir(File destination)
         throws IOException {
    if (!destination.isDirectory()) throw new IOException(messages[4]);
    cacheDir = destination.getCanonicalFile();
  }

  /**
   * Returns true if the given File should be (re)written locally when
   * the local copy does not match. By default this is always true.
   * 
   * @return  true if the File may be written
   */
  protected boolean isStorable(File file) {
    return true;
  }

  /**
   * Returns true if the given File, missing locally, should be
   * written. By default this is always true.
   * 
   * @return  true if the File may be created
   */
  protected boolean isEvictable(File file) {
    return true;
  }
  
  /**
   * Returns true if the rest of the given File should be appended to a
   * matching local copy. By default this is always true.
   * 
   * @return  true if File should be completed
   */
  protected boolean isReadable(File file) {
    return true;
  }
  
  /**
   * Resolves the given path against cacheDir.
   * 
   * @param  path      the path of the file relative to cacheDir
   *
   * @throws  IOException  if the path does not lie inside cacheDir
   */
  private synchronized File resolveFile(String path)
          throws IOException {
    File cacheTarget = new File(cacheDir, path).getCanonicalFile();
    File branch = cacheTarget.getParentFile();
    while (branch != null) {
      if (branch.equals(cacheDir)) return cacheTarget;
      branch = branch.getParentFile();
    }
    throw new IOException(messages[3] + path + "");
  }

  /**
   * Handles an open request (code 262) from the peer. A local copy
   * with the announced length and checksum is kept and, if allowed,
   * completed; the resulting position and checksum are reported back.
   *
   * @throws  IOException  if the request has another code, the path
   *                       lies outside cacheDir or a non-empty local
   *                       copy has a different checksum
   */
  private void openForRead() throws IOException {
    reset();
    if (packet.operation != 262)  throw  new  IOException(messages[1]);

    File  file   =  resolveFile(packet.getPath());
    checksum.reset();
    position = 0;
    
    if (file.exists()) {
      int size  =  packet.checkOffset;
      if (file.length() == size) {
        int sum = (int) ChecksumCalculator.checksum(file);
        int expected = packet.checkCrc;
        if (sum == expected) {
          checksum.updateFile(file);
          position = size;
          if (isReadable(file)) startAppend(file, packet.fileSize - position, true);
        } else {
          if (size != 0) throw new IOException(messages[0]);
          if (isStorable(file)) startAppend(file, packet.fileSize, false);
        }
      }
    }
    
    writeHeader();
    listeners.fireClosed(new ObjectWrapper(this));
  }
  
  /**
   * Handles a create request (code 257) from the peer. A local copy
   * of the same length and checksum is kept, a shorter one is resumed
   * and anything else is received anew.
   *
   * @throws  IOException  if the request has another code or the path
   *                       lies outside cacheDir
   */
  private void openForWrite() throws IOException {
    reset();
    if (packet.operation != 257)  throw  new  IOException(messages[2]);

    File  file   =  resolveFile(packet.getPath());

    checksum.reset();
    currentFile = file;
    position = 0;
    length = packet.fileSize;
    listeners.fireOpened(new ObjectWrapper(this));
    
    if (file.exists()) {
      int size = packet.fileSize;
      long length = file.length();
      if (length == size) {
        int sum = (int) ChecksumCalculator.checksum(file);
        int expected = packet.crc;
        if (sum == expected) {
          checksum.setSum(expected);
          position = size;
        } else if (isStorable(file)) {
          startWrite(file, size);
        }
      } else if (length > size) {
        if (isStorable(file)) startWrite(file, size);
      } else {
        // Shorter local copy: report what is held, then continue as a read.
        checksum.updateFile(file);
        position = (int) file.length();
        writeFooter();
        openForRead();
        return;
      }
    }
    else if (isEvictable(file))
      startWrite(file, packet.fileSize);
    
    writeHeader();
    listeners.fireClosed(new ObjectWrapper(this));
  }
  
  private void startWrite(File file, int count)
          throws IOException {
    openStream(514, file, count, false);
  }
  
  /**
   * Opens the local file, sends the given request code and receives
   * count bytes into the file.
   */
  private void openStream(int control, File file, int count,
      boolean append) throws IOException{
    output = null;
    try {
      file.getParentFile().mkdirs();
      output  =  new  FileOutputStream(file.toString(), append);
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (output == null)  return;
    packet.operation = control;
    send(packet);
    receive(output, count, checksum);
    output.close();
  }

  private void startAppend(File file, int remain, boolean append) throws IOException {
    openStream(519, file, remain, append);
  }

  private void writeHeader() throws IOException {
    packet.operation = 516;
    
    packet.checkOffset = position;
    packet.checkCrc    =  (int) checksum.getSum();

    send(packet);
  }

  private void writeFooter() throws IOException {
    packet.operation = 517;
    packet.checkOffset        =  position;
    packet.checkCrc   =  (int) checksum.getSum();
    
    send(packet);
  }

  protected synchronized void reset() throws IOException {
    super.reset();
    packet.offset = capacity;
  }

  protected void createEntry() throws IOException {
    openForWrite();
  }
  
  /** Error messages, decoded once at class initialization. */
  private static final String[] messages = new String[5];
  static {
      String s1 = "";
      
      char[] c1 = s1.toCharArray();
      for (int i = 0; i < c1.length; i++) {
          c1[i] ^= (((i % 5) == 0  ? 92 : ((i % 5) == 1  ? 51 : 
                         ((i % 5) == 2  ? 126 : ((i % 5) == 3) ?98 : 78))));
      }
      messages[0] = new String(c1).intern();
      String s2 = "";
      
      char[] c2 = s2.toCharArray();
      for (int o = 0; o < c2.length; o++) {
          c2[o] ^= (((o % 5) == 0  ? 92 : ((o % 5) == 1  ? 51 : 
                         ((o % 5) == 2  ? 126 : ((o % 5) == 3) ?98 : 78))));
      }
      messages[1] = new String(c2).intern();
      String s3 = "";
      
      char[] c3 = s3.toCharArray();
      for (int j = 0; j < c3.length; j++) {
          c3[j] ^= (((j % 5) == 0  ? 92 : ((j % 5) == 1  ? 51 : 
                         ((j % 5) == 2  ? 126 : ((j % 5) == 3) ?98 : 78))));
      }
      messages[2] = new String(c3).intern();
      String s4 = "";
      
      char[] c4 = s4.toCharArray();
      for (int p = 0; p < c4.length; p++) {
          c4[p] ^= (((p % 5) == 0  ? 92 : ((p % 5) == 1  ? 51 : 
                         ((p % 5) == 2  ? 126 : ((p % 5) == 3) ?98 : 78))));
      }
      messages[3] = new String(c4).intern();
      String s5 = "";
      
      char[] c5 = s5.toCharArray();
      for (int k = 0; k < c5.length; k++) {
          c5[k] ^= (((k % 5) == 0  ? 92 : ((k % 5) == 1  ? 51 : 
                         ((k % 5) == 2  ? 126 : ((k % 5) == 3) ?98 : 78))));
      }
      messages[4] = new String(c5).intern();
  }
}
