/*
 * Carries a Client as the event source plus an optional text message, for client-related
 * notifications in the java.util event model. The client is fixed at construction and read back by
 * casting the stored source. The message is set afterwards and may stay null. toString joins
 * source and message between two entries of a static table built once at class load.
 */
package com.bravirel.c.c.b.events;

import com.bravirel.jbuddy.ClientConnection;
import com.bravirel.session.Client;

import java.util.EventObject;

public class ClientEvent extends EventObject {

  private String message;


public ClientEvent(final Client client) {
  super(client);
}


public Client getClient() {
  // The cast cannot fail here, since the only constructor accepts a Client.
  return (Client)(source);
}


public String getMessage() {
  return message;
}


public void setMessage(final String message) {
  this.message = message;
}


public String toString() {
  int level = EventAdapter.traceLevel;
  // Layout is strings[1], source, strings[0], message; a null message is appended as the text
  // null.
  String text = new StringBuffer().append(strings[1]).append(source).append(strings[0]).append(message).append("").toString();
  if (level != 0) {
    ClientConnection.count++;
  }
  return text;
}

// decoded string table
private static final String[] strings;
static {
  String[] a = new String[2];
  {
    char[] buffer = "".toCharArray();
    int counter = 0, limit = buffer.length;
    // Each char is XORed with a key picked by its position modulo 5; a zero-length buffer sets
    // stop at once, so buffer[0] is never read.
    for (boolean stop = limit == 0; !stop; counter++) {
      stop = (limit - 1) <= counter;
      char c = buffer[counter];
      int key = 0;
      switch (counter % 5) {
        case 0: {
          key = 0x07;
          break;
        }
        case 1: {
          key = 0x5f;
          break;
        }
        case 2: {
          key = 0x1f;
          break;
        }
        case 3: {
          key = 0x26;
          break;
        }
        default: {
          key = 0x7b;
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
          key = 0x07;
          break;
        }
        case 1: {
          key = 0x5f;
          break;
        }
        case 2: {
          key = 0x1f;
          break;
        }
        case 3: {
          key = 0x26;
          break;
        }
        default: {
          key = 0x7b;
        }
      }
      buffer[counter] = (char)(c ^ key);
    }
    a[1] = (new String(buffer)).intern();
  }
  strings = a;
}
}
