/*
 * Keeps a list of cookies read from a record set and renders them as a single header value. load
 * clears the list on its first call, or after a call with markDirty set, then adds a cookie for
 * each type-59 record whose text parses. buildHeaderValue joins the cookies' name=value pairs.
 * load is synchronized but the readers are not, so they can run while the list is being filled.
 */
package com.bravirel.http.cookie;

import com.bravirel.http.common.Cookie;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CookieStore {
    /**
     * Package-visible and changed here only by load, so the view from getCookies sees each later
     * load.
     */
    List cookies = new LinkedList();
    /**
     * While true, the next load starts from an empty list instead of appending to the current one.
     */
    private boolean dirty = true;
    private static final String[] strings;

    public List getCookies() {
        return Collections.unmodifiableList(this.cookies);
    }

    public String toString() {
        return new StringBuffer().append(strings[1]).append(this.cookies).append("").toString();
    }

    /**
     * Puts strings[0] before each pair except the first, using the buffer length as the test:
     * cookies a=1 and b=2 give "a=1", strings[0], "b=2", and an empty list gives "".
     */
    String buildHeaderValue() {
        boolean flag = Settings.flag;
        StringBuffer stringBuffer = new StringBuffer();
        Iterator it = this.cookies.iterator();
        while (it.hasNext()) {
            if (flag) {
                break;
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.append(strings[0]);
            }
            Cookie cookie = (Cookie) it.next();
            stringBuffer.append(cookie.getName());
            stringBuffer.append('=');
            stringBuffer.append(cookie.getValue());
        }
        return stringBuffer.toString();
    }

    /**
     * markDirty true makes the next load replace the list; false lets the next load add to it.
     */
    synchronized void load(RecordSet recordSet, boolean markDirty) {
        boolean flag = Settings.flag;
        if (flag) {
            dirty = false;
        } else if (dirty) {
            cookies.clear();
            dirty = false;
        }
        Iterator iterator = recordSet.items.iterator();
        int result;
        while (true) {
            if (iterator.hasNext()) {
                Record record = (Record) iterator.next();
                result = record.getType();
                if (flag) {
                    break;
                }
                switch (result) {
                    case 59:
                        try {
                            // A record with no tab, or whose text fails to parse, is skipped so
                            // the remaining records still load.
                            Cookie cookie = parseCookie(record.getText());
                            if (cookie != null) {
                                cookies.add(cookie);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
                continue;
            }
            // Reached only once every record has been read without the flag stopping the loop.
            result = markDirty ? 1 : 0;
            break;
        }
        if (result != 0) {
            dirty = true;
        }
    }

    private Cookie parseCookie(String str) throws Exception {
        // the cookie name is separated from its definition by a tab
        int tab = str.indexOf(9);
        if (tab == -1) {
            return null;
        }
        // For "sid<tab>rest", "rest" is parsed and the cookie is renamed "sid".
        Cookie cookie = Cookie.parse(str.substring(tab + 1));
        cookie.setName(str.substring(0, tab));
        return cookie;
    }

    static {
        // Filled once at class load: index 0 is the separator used by buildHeaderValue and index 1
        // is the prefix used by toString.
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;
    }

    // Decodes an XOR-obfuscated string with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
