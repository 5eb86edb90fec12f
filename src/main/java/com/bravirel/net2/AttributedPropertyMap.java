/*
 * Holds one object alongside the inherited map entries, and its toString prints that object first,
 * then the entries.
 */
package com.bravirel.net2;

public class AttributedPropertyMap extends PropertyMap {
  private Object value;

  private static final String[] stringArray;

  static {
    stringArray = new String[]{"".intern(),
        ""
            .intern()};
  }

  public AttributedPropertyMap(Object value) {

    this.value = value;
  }

  public Object getValue() { return value; }

  @Override
  public String toString() {

    // Appends stringArray[1], then value, then stringArray[0], then the map's own text.
    return new StringBuffer().append(stringArray[1]).append(value).append(stringArray[0])
        .append(super.toString()).append("")
        .toString();
  }
}
