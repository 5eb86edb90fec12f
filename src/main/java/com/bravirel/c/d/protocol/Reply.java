/*
 * Holds one named protocol reply with its positional string values and reads them by index as
 * text, int or long. The numeric readers go through valueAt, so an index past the end yields an
 * empty string and then 0. Any value that does not parse also yields 0 instead of an exception.
 * The values array is kept as passed and handed back as is by getValues.
 */
package com.bravirel.c.d.protocol;

public class Reply {

  private String   name;
  private String[] values;


public Reply(final String name,
             final String[] values) {
  this.name = name;
  this.values = values;
}


public String valueAt(final int position)
              throws java.lang.IllegalArgumentException {
  int index = position;
  // The negative-index check runs only while Connection.skipChecks is false.
  if (!(Connection.skipChecks)) {
    if (index < 0) throw new IllegalArgumentException(strings);
  }

  if (index >= values.length) return "";

  return values[position];

}


public int intAt(final int position)
         throws java.lang.NumberFormatException {
  String value = valueAt( position );

  if (!(Connection.skipChecks)) {
    if (value == null) return 0;
  }

  // Example: "42" gives 42 and "4x" gives 0; a null also ends as 0, since parseInt throws
  // NumberFormatException on null.
  try {
    return Integer.parseInt( value );
  }
  catch (NumberFormatException error) {
    return 0;
  }

}


public long longAt(final int position)
          throws java.lang.NumberFormatException {
  String value = valueAt( position );

  if (!(Connection.skipChecks)) {
    if (value == null) return 0;
  }

  try {
    return Long.parseLong( value );
  }
  catch (NumberFormatException error) {
    return 0;
  }

}


public String[] getValues() {
  return values;
}


public String getName() {
  return name;
}

// decoded message for a negative index
private static final String strings;
static {
  char[] buffer = "".toCharArray();
  int counter = 0, limit = buffer.length;
  for (boolean stop = limit == 0; !stop; counter++) {
    stop = (limit - 1) <= counter;
    char c = buffer[counter];
    int key = 0;
    switch (counter % 5) {
      case 0: {
        key = 0x26;
        break;
      }
      case 1: {
        key = 0x31;
        break;
      }
      case 2: {
        key = 0x23;
        break;
      }
      case 3: {
        key = 0x7d;
        break;
      }
      default: {
        key = 0x09;
      }
    }
    buffer[counter] = (char)(c ^ key);
  }
  strings = (new String(buffer)).intern();
}
}
