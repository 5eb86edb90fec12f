/*
 * Connects SqlDatabase to a PostgreSQL server whose URL and user come from system properties with
 * loopback defaults. It checks that a page lookup fails after connecting, that prepared and plain
 * queries return rows that can be read, and that the no-argument constructor fails to load its
 * driver. A second test checks that building an LcsDbClient with a do-nothing gateway throws
 * NoClassDefFoundError.
 */
package com.bravirel.jbuddy.database;

import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.IGateway;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

import static org.junit.Assert.*;

public class DatabaseTest {

    @Test
    public void c9SqlAddressBookStopsAtTheHiddenPageQuery() throws Exception {
        // The system properties let the test point at another server without a code change.
        String url = System.getProperty("com.bravirel.sql.url", "jdbc:postgresql://127.0.0.1:15432/messaging");
        String user = System.getProperty("com.bravirel.sql.user", "messaging");
        SqlDatabase database = new SqlDatabase("org.postgresql.Driver", url, user, "");
        try {
            database.findPage("alice");
            fail("the page query is hidden");
        } catch (SQLException e) {
            // connected; the empty page query (SqlDatabase.java:25, run at :105) has no place for the user's name
            assertFalse(e.getMessage(), "08001".equals(e.getSQLState()));
            assertTrue(e.getMessage(), e.getMessage().contains("index"));
        }
        // the rows of a query are read after its statement and connection are closed
        ResultSet rows = database.queryPrepared("select ? as name", new Object[] {"alice"});
        assertTrue(rows.next());
        assertEquals("alice", rows.getString("name"));
        // runQuery takes SQL with no parameters.
        assertTrue(database.runQuery("select 1").next());
        try {
            new SqlDatabase();
            fail("the default driver is hidden (SqlDatabase.java:33)");
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test
    public void c10LcsClientStopsAtTheHiddenLoggerClass() {
        // The gateway ignores every event and exception; only the constructor's failure matters
        // here.
        IGateway gateway = new IGateway() {
            public void handleEvent(IClient client, String event, Object data) {
            }

            public void handleException(Exception error) {
            }
        };
        try {
            new LcsDbClient(gateway, "alice", "secret");
            fail("the logger class is hidden (LcsDbClient.java:40)");
        } catch (NoClassDefFoundError expected) {
        }
    }
}
