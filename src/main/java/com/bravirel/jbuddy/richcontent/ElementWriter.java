/*
 * Writes each run of rich content as one line of plain text with inline control characters.
 * writeText handles one run: it calls turnOffStyles and turnOnStyles, then writes the colour
 * codes, then the run's text. Style indices 201 and 206 each become a single control character,
 * and colours become numeric ColorCodes2 indices. Line breaks are replaced with spaces, and
 * getInstance hands out one shared instance.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;

import com.bravirel.net2.BuildFlags;

public class ElementWriter extends RichContentWriter implements Writable {
   private static ElementWriter instance;
   private static final String delimiter;
   private static final int[] codes;
   static {
      delimiter = decode("");
      // These are the only indices mapCode translates: 201 becomes 2 and 206 becomes 31.
      codes = new int[] {201, 206};
   }

   /** XORs each character with a rotating five-value key. */
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 90;
               break;
            case 1:
               key = 117;
               break;
            case 2:
               key = 82;
               break;
            case 3:
               key = 25;
               break;
            default:
               key = 35;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   /**
    * The instance is created on first use; synchronized so that two threads calling at once cannot
    * create two instances.
    */
   public static synchronized ElementWriter getInstance() {
      ElementWriter instance = ElementWriter.instance;
      if (!RichContentWriter.verbose) {
         if (instance == null) {
            ElementWriter.instance = new ElementWriter();
         }
         instance = ElementWriter.instance;
      }
      return instance;
   }

   /** Maps a style index to the control character written for it, or -1 for none. */
   private int mapCode(int code) {
      int mappedCode = code;
      if (!RichContentWriter.verbose) {
         switch (code) {
            case 201:
               mappedCode = 2;
               break;
            case 206:
               mappedCode = 31;
               break;
            // Any index other than 201 or 206 yields -1, which makes setStyle write nothing.
            default:
               mappedCode = -1;
         }
      }
      return mappedCode;
   }

   private ElementWriter() {}


   protected void writeText() throws IOException {
      turnOffStyles();
      turnOnStyles();
      writeColors();
      writeString(currentRun.getText());
   }

   protected void writeString(String data) throws IOException {
      data = BuildFlags.replace(data, delimiter, " ");
      // Carriage returns and line feeds each become one space, so text from several lines stays on
      // one output line.
      data = BuildFlags.replace(data, "\r", " ");
      data = BuildFlags.replace(data, "\n", " ");
      writer.write(data);
   }

   private void writeColors() throws IOException {
      int color = currentRun.getColor();
      int background = currentRun.getBackgroundColor();
      int colorCode, backgroundCode;
      // A negative index means ColorCodes2 has no code for that colour.
      colorCode = ColorCodes2.indexOfValue(color);
      backgroundCode = ColorCodes2.indexOfValue(background);

      if (! RichContentWriter.verbose) {
         if (colorCode < 0) {
            color = -1;
         }
         if (backgroundCode < 0) {
            background = -1;
         }
      }

      // Returns without writing anything when the foreground equals startIndex and the background
      // equals endIndex.
      if ( (startIndex == color) && (endIndex == background) ) {
         return;
      }
      // Character 3 is written even when neither colour has a code and no digits follow it.
      writer.write(3);

      // nothing more to write when neither colour has a code
      if ( (colorCode <= -1) && (backgroundCode <= -1) ) {
         return;
      }

      // A foreground digit must come before a background index, so a missing foreground falls back
      // to 1. For example, colorCode -1 with backgroundCode 4 writes "1,4" unless the background
      // equals endIndex.
      if (colorCode < 0) {
         colorCode = 1;
      }
      writer.write(String.valueOf(colorCode));
      // The comma and background index are left out when the background matches endIndex or has no
      // code, so only the foreground digit is written.
      if (endIndex == background || backgroundCode < 0) {
         return;
      }
      writer.write(",");

      writer.write(String.valueOf(backgroundCode));
   }

   protected int[] getStyleIndices() {
      return codes;
   }

   /**
    * The active flag is not read, so the same mapped character is written whether a style is
    * switched on or off.
    */
   protected void setStyle(int code, boolean active) throws IOException {
      int mappedCode = mapCode(code);
      if (mappedCode > -1) {
         writer.write(mappedCode);
      }
   }
}
