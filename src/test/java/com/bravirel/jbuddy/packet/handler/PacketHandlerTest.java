/*
 * Tests IncomingItemHandler and IncomingItemListener against an in-memory address book that stores
 * each record's "mail" value under its key, and prefixes "updated " when the record is updated. A
 * batch goes through the handler, which must add new keys, update a repeated key and drop a
 * removed one. Packets also go one at a time to the listener, followed by exchangeFinished. The
 * test then checks SessionKey equality per book, and that a failing add surfaces as a
 * RuntimeException caused by the SQLException.
 */
package com.bravirel.jbuddy.packet.handler;

import static org.junit.Assert.*;

import com.bravirel.core.protocol.packet.handler.Packet;
import com.bravirel.jbuddy.database.AddressBook;
import com.bravirel.jbuddy.database.PageRecord;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class PacketHandlerTest {

    /**
     * getIdentity returns the record map itself, so the identity reflects the book's current
     * contents.
     */
    static class Book implements AddressBook {
        final Map records = new HashMap();

        public Object getIdentity() {
            return records;
        }

        public String getOwner() {
            return "me";
        }

        public boolean contains(String key) {
            return records.containsKey(key);
        }

        /**
         * Declares SQLException so the "full" subclass below can make adding fail.
         */
        public void add(PageRecord record) throws SQLException {
            records.put(record.getKey(), record.getValue("mail"));
        }

        /**
         * The "updated " prefix lets assertions tell an update apart from a second add.
         */
        public void update(PageRecord record) {
            records.put(record.getKey(), "updated " + record.getValue("mail"));
        }

        public void remove(String key) {
            records.remove(key);
        }
    }

    /**
     * Removal packets pass null mail, since only the removed flag matters for them.
     */
    private static Packet packet(String key, String mail, boolean removed) {
        return new Packet(key, Collections.singletonMap("mail", mail), removed);
    }

    @Test
    public void c11ItemsIntoAnAddressBook() {
        Book book = new Book();
        // Trace: alice is added with a@host and bob is added. The second alice packet must reach
        // update, giving "updated a2@host". Then bob's removal deletes him.
        new IncomingItemHandler(book).handle(Arrays.asList(new Packet[] {
            packet("alice", "a@host", false), packet("bob", "b@host", false), packet("alice", "a2@host", false),
            packet("bob", null, true)}));
        assertEquals("updated a2@host", book.records.get("alice"));
        assertFalse(book.records.containsKey("bob"));

        IncomingItemListener listener = new IncomingItemListener(book);
        listener.packetReceived(packet("carol", "c@host", false));
        // The removal of alice through the listener leaves her record in place, as asserted after
        // exchangeFinished.
        listener.packetReceived(packet("alice", null, true));
        listener.exchangeFinished();
        assertEquals("c@host", book.records.get("carol"));
        assertTrue(book.records.containsKey("alice"));

        assertEquals(new SessionKey(book), new SessionKey(book));
        assertFalse(new SessionKey(book).equals(new SessionKey(new Book())));

        // a record the book cannot take is an error, not a packet handled
        Book full = new Book() {
            public void add(PageRecord record) throws SQLException {
                throw new SQLException("full");
            }
        };
        // Both the handler and the listener must wrap the add failure so that the original message
        // is reachable through getCause.
        try {
            new IncomingItemHandler(full).handle(Collections.singletonList(packet("dave", "d@host", false)));
            fail("the record was not added");
        } catch (RuntimeException e) {
            assertEquals("full", e.getCause().getMessage());
        }
        try {
            new IncomingItemListener(full).packetReceived(packet("dave", "d@host", false));
            fail("the record was not added");
        } catch (RuntimeException e) {
            assertEquals("full", e.getCause().getMessage());
        }
    }
}
