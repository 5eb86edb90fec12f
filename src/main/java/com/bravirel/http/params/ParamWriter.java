/*
 * Builds a comma-separated list of name=value parameters in an in-memory byte buffer, such as
 * a=1,b="x\,y". Each add method appends one entry and writes a ',' separator only when the buffer
 * already holds bytes, so the calls can be chained in any order, and toBytes reads the result.
 * Strings are encoded with the charset named by literals[0]. A value containing '"' or ',' is
 * diverted to the quoted form, whose bytes pass through writeEscaped. All calls on one instance
 * share the one buffer.
 */
package com.bravirel.http.params;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;

public class ParamWriter {
    /**
     * Accumulates every entry written, and its size doubles as the test for whether a separator is
     * needed.
     */
    protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * literals[0] names the charset for every getBytes call, and literals[1] and literals[2] are
     * the texts addBoolean writes for false and true.
     */
    private static final String[] literals;

    static {
        // String literals are stored XOR-masked with a repeating five-value key.
        int[] key = {114, 120, 25, 127, 84};
        String[] decoded = new String[3];
        char[] chars = "".toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= key[i % 5];
        }
        decoded[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= key[i % 5];
        }
        decoded[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= key[i % 5];
        }
        decoded[2] = new String(chars).intern();

        literals = decoded;
    }

    // A value containing '"' or ',' has to be written quoted.
    private static boolean needsQuoting(byte[] bytes) {
        boolean enabled = NameValuePair.enabled;
        for (byte b : bytes) {
            if (enabled) {
                return (b & 1) != 0;
            }
            if (b == 34 || b == 44) {
                if (enabled) {
                    return (1 & 1) != 0;
                }
                return true;
            }
            if (enabled) {
                return (0 & 1) != 0;
            }
        }
        if (enabled) {
            return (0 & 1) != 0;
        }
        return false;
    }

    public ParamWriter addParam(String name, String value) throws Exception {
        return addParam(name, value.getBytes(literals[0]));
    }

    public ParamWriter addParam(String name, byte[] value) throws Exception {
        boolean enabled = NameValuePair.enabled;
        try {
            // With enabled clear, a value that needs quoting is handed whole to addQuotedParam;
            // otherwise separate is recomputed to mean that the buffer already has an entry.
            // Example: after a=1, addParam("b","2") writes ",b=2".
            boolean separate = needsQuoting(value);
            if (!enabled) {
                if (separate) {
                    return addQuotedParam(name, value);
                }
                separate = buffer.size() != 0;
            }
            if (separate) {
                this.buffer.write(44);
            }
            this.buffer.write(name.getBytes(literals[0]));
            this.buffer.write(61);
            // Unquoted values are written raw, with no escaping.
            this.buffer.write(value);
            return this;
        } catch (Exception exception) {
            throw exception;
        }
    }

    public ParamWriter addQuotedParam(String name, String value)
            throws Exception {
        return addQuotedParam(name, value.getBytes(literals[0]));
    }

    public ParamWriter addQuotedParam(String name, byte[] value)
            throws Exception {
        try {
            if (NameValuePair.enabled) {
                this.buffer.write(34);
                return this;
            }
            // Example: addQuotedParam("b", "x\"y") on a buffer holding a=1 appends ,b="x\"y".
            if (this.buffer.size() != 0) {
                this.buffer.write(44);
            }
            this.buffer.write(name.getBytes(literals[0]));
            this.buffer.write(61);
            this.buffer.write(34);
            writeEscaped(value);
            this.buffer.write(34);
            return this;
        } catch (Exception exception) {
            throw exception;
        }
    }

    public void addBoolean(String name, boolean value) throws Exception {
        try {
            // Delegates to addParam, so the boolean text is quoted only if it contains '"' or ','.
            addParam(name, value ? literals[2] : literals[1]);
        } catch (Exception exception) {
            throw exception;
        }
    }

    public void addInt(String name, int value) throws Exception {
        // Integer text holds only digits and '-', so needsQuoting finds nothing to quote in it.
        addParam(name, Integer.toString(value));
    }

    public void addList(String name, Collection values) throws Exception {
        boolean enabled = NameValuePair.enabled;
        try {
            if (!enabled) {
                if (this.buffer.size() != 0) {
                    this.buffer.write(44);
                }
                this.buffer.write(name.getBytes(literals[0]));
                this.buffer.write(61);
            }
            this.buffer.write(34);
            // An empty collection yields name="", because both quotes are still written.
            Iterator it = values.iterator();
            if (enabled)
                return;
            if (it.hasNext()) {
                // Elements are joined by unescaped commas, while commas inside an element are
                // escaped, so ["a","b,c"] under name l becomes l="a,b\,c".
                appendValue(it.next());

                while (true) {
                    try {
                        if (!it.hasNext())
                            break;
                        this.buffer.write(44);
                        appendValue(it.next());
                    } catch (Exception exception) {
                        throw exception;
                    }
                }
            }

            this.buffer.write(34);
            return;
        } catch (Exception exception) {
            throw exception;
        }
    }

    public byte[] toBytes() {
        // Returns a copy of the bytes written so far; the buffer keeps its content, so later calls
        // keep appending to it.
        return buffer.toByteArray();
    }

    private void appendValue(Object value) throws Exception {
        boolean enabled = NameValuePair.enabled;
        try {
            // A byte array is escaped as given, a String is encoded with the literals[0] charset,
            // and any other object goes through toString, where a null element throws
            // NullPointerException.
            boolean matched = value instanceof byte[];
            if (!enabled) {
                if (matched) {
                    writeEscaped((byte[]) value);
                    return;
                }
                matched = value instanceof String;
            }
            String str = matched ? (String) value : value.toString();
            writeEscaped(str.getBytes(literals[0]));
        } catch (Exception exception) {
            throw exception;
        }
    }

    // Prefixes '"' and ',' with a backslash.
    private void writeEscaped(byte[] bytes) {
        boolean enabled = NameValuePair.enabled;
        for (byte b : bytes) {
            // Example: the bytes of a"b,c become a\"b\,c, and a backslash already in the input is
            // copied unchanged.
            if (b == 34 || (!enabled && b == 44)) {
                this.buffer.write(92);
            }
            this.buffer.write(b);
            if (enabled)
                break;
        }
    }
}
