package com.bravirel.jbuddy.richcontent;

import java.io.IOException;

import com.bravirel.net2.BuildFlags;

public class ElementWriter extends RichContentWriter implements Writable {
   private static ElementWriter instance;
   private static final String delimiter;
   private static final int[] codes;
   static {
      delimiter = decode("");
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
      writeCoordinates();
      writeString(currentRun.getText());
   }

   protected void writeString(String data) throws IOException {
      data = BuildFlags.replace(data, delimiter, " ");
      data = BuildFlags.replace(data, "\r", " ");
      data = BuildFlags.replace(data, "\n", " ");
      writer.write(data);
   }

   private void writeCoordinates() throws IOException {
      int startRow = currentRun.getColor();
      int startCol = currentRun.getBackgroundColor();
      int row, col;
      row = ColorCodes2.indexOfValue(startRow);
      col = ColorCodes2.indexOfValue(startCol);

      if (! RichContentWriter.verbose) {
         if (row < 0) {
            startRow = -1;
         }
         if (col < 0) {
            startCol = -1;
         }
      }

      if ( (startIndex == startRow) && (endIndex == startCol) ) {
         return;
      }
      writer.write(3);

      // nothing more to write when neither coordinate has a code
      if ( (row <= -1) && (col <= -1) ) {
         return;
      }

      if (row < 0) {
         row = 1;
      }
      writer.write(String.valueOf(row));
      if (endIndex == startCol || col < 0) {
         return;
      }
      writer.write(",");

      writer.write(String.valueOf(col));
   }

   protected int[] getStyleIndices() {
      return codes;
   }

   protected void setStyle(int code, boolean active) throws IOException {
      int mappedCode = mapCode(code);
      if (mappedCode > -1) {
         writer.write(mappedCode);
      }
   }
}
