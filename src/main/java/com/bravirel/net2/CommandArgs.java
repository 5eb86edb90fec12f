/*
 * Turns command-line arguments into name/value pairs and can copy them into the JVM system
 * properties; "name=value", "name= value", "name = value" and "name =value" are all accepted.
 */
package com.bravirel.net2;

import java.util.Enumeration;
import java.util.Properties;

public class CommandArgs {

  /**
   * Each parsed pair overwrites any system property of the same name.
   */
  public static void setSystemProperties(String[] args) {
    Properties props = CommandArgs.parse(args);
    for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
      String name = (String)e.nextElement();
      System.setProperty(name, props.getProperty(name));
    }
  }

  public static Properties parse(String[] pArgs) {
    Properties props = new Properties();
    if (pArgs == null)
      return props;

    int i = 0;
    try {
      // A later pair with the same name replaces an earlier one; a null element throws, which ends
      // parsing but keeps the pairs found so far.
      for (int len = pArgs.length; i < len; i++) {
        String arg = pArgs[i].trim();
        int index = -1;

        // Example: {"a", "=", "1"} gives a=1, then skips "1"; a bare "=" first or last is ignored.
        if (arg.equals("="))
        {
          if ((i <= 0) || (i >= pArgs.length - 1)) continue;
          props.put(pArgs[(i - 1)].trim(), pArgs[(i + 1)].trim());
          i++;
        }
        else if (arg.endsWith("="))
        {
          if (i < pArgs.length - 1) {
            props.put(arg.substring(0, arg.length() - 1), pArgs[(i + 1)].trim());
            i++;
          }
        }
        else if (arg.startsWith("="))
        {
          if (i > 0)
            props.put(pArgs[(i - 1)].trim(), pArgs[i].substring(1).trim());
        }
        else if ((index = arg.indexOf("=")) > -1)
          props.put(arg.substring(0, index), arg.substring(index + 1, arg.length()));
      }
    }
    catch (NullPointerException e) {
    }
    catch (IndexOutOfBoundsException e) {
    }
    return props;
  }
}
