package com.bravirel.archive;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;

class PropertyParser {
   /**
    * Replaced on each parse call; a PushbackReader built this way holds one pushed-back char, and
    * the shown helpers never push back more than one char before the next read.
    */
   private PushbackReader reader;

   /**
    * For "text/plain; charset=utf-8" this reads "text", checks the '/', reads "plain", then
    * consumes ';', skips the space, reads "charset", checks '=' and adds the value "utf-8". Spaces
    * elsewhere, as in "text / plain", fail a token or separator check.
    */
   MimeTypeSpec parse(String string) throws IOException {
      boolean altFlow = ByteReader.altFlow;
      this.reader = new PushbackReader(new StringReader(string));
      String key = this.readToken();
      if (!altFlow && (char)this.reader.read() != '/') {
         throw new IOException(errorMessages[2]);
      }

      MimeTypeSpec param = new MimeTypeSpec(key, this.readToken());

      do {
         char ch = (char)this.reader.read();
         // Compares the cast char rather than the int because a pushed-back end marker is returned
         // as 65535, not -1.
         if (ch == '\uffff') {
            return param;
         }

         if (ch != ';') {
            throw new IOException(errorMessages[3]);
         }

         // Only spaces directly after ';' are skipped.
         this.skipSpaces();
         String sub = this.readToken();
         if (!altFlow && (char)this.reader.read() != '=') {
            throw new IOException(errorMessages[4]);
         }

         param.addParameter(sub, this.readValue());
      } while (!altFlow);

      return param;
   }

   /**
    * A backslash makes the next char literal, so the input "a\"b" in quotes yields a"b.
    */
   private String readQuoted() throws IOException {
      StringBuffer buffer = new StringBuffer();
      boolean lastBackslash = false;
      int first = this.reader.read();
      if (ByteReader.altFlow) {
         throw new IOException(errorMessages[1]);
      }

      if (first != '"') {
         throw new IOException(errorMessages[1]);
      }

      while (true) {
         char ch = (char)this.reader.read();
         if (!isAscii(ch)) {
            throw new IOException(errorMessages[1]);
         }

         if (ch == '"' && !lastBackslash) {
            return buffer.toString();
         }

         if (ch == '\\' && !lastBackslash) {
            lastBackslash = true;
            continue;
         }

         lastBackslash = false;
         buffer.append(ch);
      }
   }

   private void skipSpaces() throws IOException {
      while (true) {
         char ch = (char)this.reader.read();
         if (ch != ' ') {
            this.reader.unread(ch);
            return;
         }
      }
   }

   private static boolean isAscii(char ch) {
      if (ByteReader.altFlow) {
         return (ch & 1) != 0;
      }

      return ch < 128;
   }

   /**
    * Needs at least one token char, so an empty name such as in "/plain" throws. The first
    * non-token char is pushed back for the caller to check.
    */
   private String readToken() throws IOException {
      boolean altFlow = ByteReader.altFlow;
      StringBuffer buffer = new StringBuffer();
      char ch = (char)this.reader.read();
      if (!isTokenChar(ch)) {
         throw new IOException(errorMessages[0]);
      } else {
         buffer.append(ch);

         while (true) {
            ch = (char)this.reader.read();
            if (!isTokenChar(ch)) {
               this.reader.unread(ch);
               break;
            }

            buffer.append(ch);
            if (altFlow) {
               break;
            }
         }

         return buffer.toString();
      }
   }

   /**
    * Peeks one char; on a quote, readQuoted re-reads it as its opening quote.
    */
   private String readValue() throws IOException {
      char ch = (char)this.reader.read();
      if (!ByteReader.altFlow) {
         this.reader.unread(ch);
         if (ch == '"') {
            return this.readQuoted();
         }
      }

      return this.readToken();
   }

   private static boolean isTokenChar(char ch) {
      if (ByteReader.altFlow) {
         if (ch >= ' ') {
            return false;
         }

         return isDelimiter(ch);
      }

      if (ch <= ' ' || ch >= 127) {
         return false;
      }

      return !isDelimiter(ch);
   }

   /**
    * Only these four chars end a token, so chars such as ',' or ':' stay inside tokens.
    */
   private static boolean isDelimiter(char ch) {
      if (ByteReader.altFlow) {
         return (ch & 1) != 0;
      }

      switch(ch) {
         case '"':
         case '/':
         case ';':
         case '=':
            return true;
         default:
            return false;
      }
   }

   /**
    * Indexed by failure: 0 bad token, 1 bad quoted string, 2 missing '/', 3 missing ';', 4 missing
    * '='.
    */
   private static final String[] errorMessages;

   static {
      errorMessages = new String[]{decode(""), decode(""), decode(""), decode(""), decode("")};
   }

   // XOR-decodes an embedded text with a repeating five-value key
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      int i = 0;

      if (chars.length > 0) do {
         int key;
         // The key repeats every five chars: char 5 uses the same key as char 0.
         switch(i % 5) {
            case 0:
               key = 67;
               break;
            case 1:
               key = 44;
               break;
            case 2:
               key = 121;
               break;
            case 3:
               key = 4;
               break;
            default:
               key = 112;
               break;
         }

         chars[i] = (char)(chars[i] ^ key);
         i++;
      } while (i < chars.length);

      return new String(chars).intern();
   }
}
