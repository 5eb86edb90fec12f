/*
 * Runs a line-based text exchange over a socket. connect wraps the socket's streams and starts a
 * daemon ReaderThread. That thread calls onOpen, then turns each line into a Reply through
 * readRecord and hands it to every Listener through dispatcher, until the connection is dropped or
 * a read fails, and then calls disconnect. sendCommand writes one command line per call, and
 * connected, guarded by this object's lock, gates connect and setTimeout.
 */
package com.bravirel.c.d.protocol;

import com.bravirel.markup.Channel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class Connection {

  protected final Listener dispatcher;
  protected InputStream input;
  protected OutputStream output;
  static final boolean debug = false;
  private ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();
  private Channel listeners;
  private Socket socket;
  private String host;
  private Writer writer;
  private boolean connected;
  private int timeout;
  /**
   * Loaded by name on the first construction and reused by all later instances.
   */
  static Class listenerType;

  /**
   * Shared by all instances: when set, connect, disconnect and setTimeout skip their state checks,
   * and the line, record and command code take other paths.
   */
  public static boolean skipChecks;

public Connection(final String host,
                  final int timeout) {
  this.host = host;
  this.timeout = timeout;
  // The listener type is named by the third string; its dispatcher must implement Listener for the
  // cast below to succeed.
  listeners = new Channel(listenerType == null ? (listenerType = loadClass( strings[2] )): listenerType);
  dispatcher = (Listener)(listeners.getDispatcher());
}


public void addListener(final Listener listener) {
  listeners.add( listener );
}


public synchronized void connect(final Socket socket)
                            throws java.io.IOException {
  if (!(Connection.skipChecks)) {
    // A second connect while connected fails, with the second string as its message.
    if (connected) throw new IOException(strings[1]);

    this.socket = socket;
    input = new BufferedInputStream( socket.getInputStream());
    output = new BufferedOutputStream( socket.getOutputStream());
    // Text is encoded with the charset named by the first string, the same one readLine decodes
    // with.
    writer = new OutputStreamWriter( output, strings[0]);
  }

  // Set before the reader starts, because its loop runs only while isConnected is true.
  connected = true;
  new ReaderThread( this ).start();

}


public synchronized void disconnect() {
  if (!(Connection.skipChecks)) {
    if (!connected) return;

    connected = false;
  }

  // errors while closing are ignored
  try {
    // Closing the socket also ends a read blocked in the reader thread, which then calls
    // disconnect again and returns at once.
    socket.close();
  }
  catch (IOException error) {}

}


public int getTimeout() {
  return timeout;
}


public String getHost() {
  return host;
}


public synchronized boolean isConnected() {
  return connected;
}


public void removeListener(final Listener listener) {
  listeners.remove( listener );
}


public void setTimeout(final int timeout)
            throws java.io.IOException {
  if (!(Connection.skipChecks)) {
    if (connected) throw new IOException(strings[1]);
  }

  this.timeout = timeout;
}

protected Reply readRecord()
          throws java.io.IOException {
  boolean skip = Connection.skipChecks;
  LinkedList list = new LinkedList();
  String part;
  for (;;) {
    part = readLine();
    {
      // Tokens are split on spaces, and a run of spaces yields no empty tokens.
      StringTokenizer st = new StringTokenizer( part, " ");
      boolean more = st.hasMoreTokens();
      while (more) {
        // more is re-read before each token, so the last token is still added and the next pass
        // returns: the line "OK a b" gives Reply("OK", ["a", "b"]). A line with no tokens never
        // enters the loop, so the next line is read.
        more = st.hasMoreTokens();
        if (skip) continue;
        // the first token names the reply, the remaining tokens are its values
        if (!more) {
          return new Reply((String) list.removeFirst(),
                           (String[]) list.toArray(new String[0]));
        }
        list.add(st.nextToken());
      }
    }
  }

}


/**
 * Called by the reader thread before its first read; subclasses can override it, and an
 * IOException thrown here ends the connection.
 */
protected void onOpen()
            throws java.io.IOException {

  return;

}


protected void sendCommand(final String command)
                    throws java.io.IOException {
  sendCommand(command, new String[]{});
}


protected void sendCommand(final String command,
                           final String argument)
                    throws java.io.IOException {
  sendCommand(command, new String[]{argument});
}


/**
 * Synchronized so that lines from different threads do not interleave. The command and each
 * argument are joined by one space, the fourth string ends the line, and both the writer and the
 * buffered stream are flushed so the line leaves at once.
 */
protected synchronized void sendCommand(final String command,
                                        final String[] arguments)
                         throws java.io.IOException {
  boolean skip = Connection.skipChecks;
  StringBuffer buffer = new StringBuffer();
  buffer.append(command);
  int max = arguments.length;
  for (int i = 0; i < max; i++) {
    buffer.append(' ').append(arguments[i]);
    if (skip) break;
  }
  String line = buffer.toString();
  writer.write(line);
  writer.write(strings[3]);
  writer.flush();
  output.flush();
}


private String readLine()
        throws java.io.IOException {
  boolean skip = Connection.skipChecks;
  for (;;) {
    // Reads byte by byte; end of stream raises EOFException, which the reader thread takes as the
    // end of the connection.
    int symbol = input.read();
    if (symbol == -1) throw new EOFException();
    switch (symbol) {
      case 10: {
        String line = new String(lineBuffer.toByteArray(), strings[0]);
        lineBuffer.reset();
        // Empty lines, such as a blank line or the LF of a CRLF split across reads, are skipped.
        if (skip || line.length() > 0) return line;
        continue;
      }
      case 13: {
        String line = new String(lineBuffer.toByteArray(), strings[0]);
        lineBuffer.reset();
        int available = input.available();
        if (skip) {
          if (available > 0) return line;
          lineBuffer.write(symbol);
          continue;
        }
        // consume the '\n' following a '\r' if it is already available
        if (available > 0) {
          // A byte other than LF that is already available is kept as the first byte of the next
          // line; if no byte has arrived yet, the LF comes later as an empty line and is skipped.
          int ch = input.read();
          if (!(ch == '\n')) lineBuffer.write(ch);
        }
        if (line.length() > 0) return line;
        continue;
      }
      default: {
        lineBuffer.write(symbol);
      }
    }
  }
}


static Class loadClass(String className) {
  try {
    return Class.forName(className);
  } catch (ClassNotFoundException ex) {
    // A missing class becomes an Error, so the constructor throws instead of returning a
    // Connection.
    throw new NoClassDefFoundError(ex.getMessage());
  }
}

// decoded string table: encoding, error message, listener class name, line terminator
private static final String[] strings;
static {
  String[] a = new String[4];
  {
    char[] buffer = "".toCharArray();
    int counter = 0, limit = buffer.length;
    // stop is set before the char at counter is handled, so the last index is still processed: for
    // three chars, counters 0, 1 and 2 run and then the loop ends.
    for (boolean stop = limit == 0; !stop; counter++) {
      stop = (limit - 1) <= counter;
      char c = buffer[counter];
      int key = 0;
      // The key repeats every five positions, so indexes 0 and 5 share one.
      switch (counter % 5) {
        case 0: {
          key = 0x16;
          break;
        }
        case 1: {
          key = 0x5a;
          break;
        }
        case 2: {
          key = 0x2f;
          break;
        }
        case 3: {
          key = 0x7f;
          break;
        }
        default: {
          key = 0x48;
        }
      }
      buffer[counter] = (char)(c ^ key);
    }
    a[0] = (new String(buffer)).intern();
  }
  {
    char[] buffer = "".toCharArray();
    int counter = 0, limit = buffer.length;
    for (boolean stop = limit == 0; !stop; counter++) {
      stop = (limit - 1) <= counter;
      char c = buffer[counter];
      int key = 0;
      switch (counter % 5) {
        case 0: {
          key = 0x16;
          break;
        }
        case 1: {
          key = 0x5a;
          break;
        }
        case 2: {
          key = 0x2f;
          break;
        }
        case 3: {
          key = 0x7f;
          break;
        }
        default: {
          key = 0x48;
        }
      }
      buffer[counter] = (char)(c ^ key);
    }
    a[1] = (new String(buffer)).intern();
  }
  {
    char[] buffer = "".toCharArray();
    int counter = 0, limit = buffer.length;
    for (boolean stop = limit == 0; !stop; counter++) {
      stop = (limit - 1) <= counter;
      char c = buffer[counter];
      int key = 0;
      switch (counter % 5) {
        case 0: {
          key = 0x16;
          break;
        }
        case 1: {
          key = 0x5a;
          break;
        }
        case 2: {
          key = 0x2f;
          break;
        }
        case 3: {
          key = 0x7f;
          break;
        }
        default: {
          key = 0x48;
        }
      }
      buffer[counter] = (char)(c ^ key);
    }
    a[2] = (new String(buffer)).intern();
  }
  {
    char[] buffer = "".toCharArray();
    int counter = 0, limit = buffer.length;
    for (boolean stop = limit == 0; !stop; counter++) {
      stop = (limit - 1) <= counter;
      char c = buffer[counter];
      int key = 0;
      switch (counter % 5) {
        case 0: {
          key = 0x16;
          break;
        }
        case 1: {
          key = 0x5a;
          break;
        }
        case 2: {
          key = 0x2f;
          break;
        }
        case 3: {
          key = 0x7f;
          break;
        }
        default: {
          key = 0x48;
        }
      }
      buffer[counter] = (char)(c ^ key);
    }
    a[3] = (new String(buffer)).intern();
  }
  strings = a;
}
}
