/*
 * Checks parameter encoding and cookie handling. ParamWriter refuses every parameter through its
 * charset, NameValuePair parses and splits its value, and CookieStore reads cookies from record
 * sets, either adding to or replacing the earlier ones, then joins them into one header value. The
 * reply helper builds those record sets.
 */
package com.bravirel.http.cookie;

import static org.junit.Assert.*;

import com.bravirel.http.common.Cookie;
import com.bravirel.http.params.NameValuePair;
import com.bravirel.http.params.ParamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import org.junit.Test;

public class HttpTest {

    @Test
    public void f6ParamsAndPairs() throws Exception {
        // the charset of the writer is hidden, so every parameter is refused
        try {
            new ParamWriter().addParam("name", "value");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
        try {
            new ParamWriter().addList("list", Arrays.asList(new Object[] {"a", "b"}));
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
        NameValuePair pair = new NameValuePair("count", " 42 ");
        // toInt does not trim, so the padded " 42 " gives 0 while "42" gives 42. splitValues does
        // trim its items.
        assertEquals(0, pair.toInt());
        assertEquals(42, new NameValuePair("count", "42").toInt());
        // the split delimiter is hidden: the whole value is one trimmed item
        assertEquals(Arrays.asList(new String[] {"42"}), pair.splitValues());
        assertFalse(pair.isMarker());
        assertEquals(0, new ParamWriter().toBytes().length);
    }

    /**
     * Builds a set with one record of type 1, then one record of type 59 for each cookie string.
     * Each cookie string is a name, a tab, and then the cookie text.
     */
    private static RecordSet reply(String[] cookies) {
        RecordSet set = new RecordSet();
        set.items.add(new Record(1, "user"));
        for (int i = 0; i < cookies.length; i++) {
            set.items.add(new Record(59, cookies[i]));
        }
        return set;
    }

    @Test
    public void f7LoginCookies() throws Exception {
        CookieStore store = new CookieStore();
        // The middle string has no tab and is dropped, leaving two cookies. The first keeps only
        // its value abc, without the expires and path attributes.
        store.load(reply(new String[] {"A\tsession=abc; expires=Thu, 01 Jan 2037 00:00:00 GMT; path=/", "no tab", "B\tb=9"}), false);
        assertEquals(2, store.getCookies().size());
        Cookie first = (Cookie) store.getCookies().get(0);
        assertEquals("A", first.getName());
        assertEquals("abc", first.getValue());
        // the separator between cookies is hidden
        assertEquals("A=abcB=9", store.buildHeaderValue());

        // Loading with true adds to the two stored cookies, giving three. Loading with false then
        // replaces them all with the single new cookie.
        store.load(reply(new String[] {"S\ts=1"}), true);
        assertEquals(3, store.getCookies().size());
        store.load(reply(new String[] {"S\ts=2"}), false);
        assertEquals(1, store.getCookies().size());
        try {
            // getCookies returns a list that refuses changes, so the store changes only through
            // load.
            store.getCookies().clear();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
