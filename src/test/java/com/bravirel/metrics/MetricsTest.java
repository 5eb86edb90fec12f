/*
 * Tests SIP digest authorization, a chain of handled requests, a profile table of items per
 * attribute, and a store of counters. The SIP tests open two SipSessionContext ends on loopback.
 * Quiet ignores every stack event, and Responder records each request and answers from a queue of
 * status and body pairs that the test fills before each call. The profile test loads a ProfileList
 * into a ProfileTable, changes it, and reads the differences back with match. The counter test
 * adds, merges and removes StatStore entries keyed by a name and two numbers.
 */
package com.bravirel.metrics;

import com.bravirel.core.metrics.data.profile.model.ProfileAttribute;
import com.bravirel.core.metrics.data.profile.model.ProfileList;
import com.bravirel.core.metrics.data.profile.result.ProfileResult;
import com.bravirel.core.metrics.remote.model.delta.DeltaEntry;
import com.bravirel.core.metrics.remote.model.delta.DeltaSet;
import com.bravirel.core.metrics.remote.model.sync.DeltaHolder;

import gov.nist.javax.sip.header.WWWAuthenticate;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.message.Response;

import org.junit.Test;

import static org.junit.Assert.*;

public class MetricsTest {

    @Test
    public void f8DigestAuthorizationWithRfc2617Values() throws Exception {
        // The session supplies user name and password; the challenge carries realm, nonce, opaque
        // and algorithm but no qop.
        SipSessionContext session = new SipSessionContext("Mufasa", "Circle Of Life", "127.0.0.1", 5999);
        WWWAuthenticate challenge = new WWWAuthenticate();
        challenge.setScheme("Digest");
        challenge.setRealm("testrealm@host.com");
        challenge.setNonce("dcd98b7102dd2f0e8b11d0f600bfb0c093");
        challenge.setOpaque("5ccc069c403ebaf9f0171e9517f40e41");
        challenge.setAlgorithm("MD5");
        AuthorizationHeader answer = SipMessageFactory.headerFactory.createAuthorizationHeader("Digest");
        // The method and request URI given here are the ones hashed and the one answer.getURI
        // reports afterwards.
        DigestAuthorizer authorizer = new DigestAuthorizer(session, "REGISTER", "sip:host.com");
        authorizer.authorize(challenge, answer);
        // RFC 2617's example credentials, realm and nonce, answered as 3.2.2.1 does without qop:
        // MD5(MD5(A1) ":" nonce ":" MD5(A2)), A1 = "Mufasa:testrealm@host.com:Circle Of Life", A2 = "REGISTER:sip:host.com"
        assertEquals("52ad2b6a7cc0537ab3f10c9feabf754d", answer.getResponse());
        // authorize copies the user name from the session and the opaque value from the challenge,
        // and sets no qop because the challenge has none.
        assertEquals("Mufasa", answer.getUsername());
        assertEquals("5ccc069c403ebaf9f0171e9517f40e41", answer.getOpaque());
        assertEquals("sip:host.com", answer.getURI().toString());
        assertNull(answer.getQop());
        assertTrue(authorizer.isAuthorized());
        // isAuthorized is now true, and a second call on the same authorizer throws.
        try {
            authorizer.authorize(challenge, answer);
            fail("a challenge is answered once");
        } catch (Exception expected) {
        }
        // Switching the algorithm on the same challenge makes a fresh authorizer fail with
        // NoSuchAlgorithmException.
        challenge.setAlgorithm("SHA-256");
        try {
            new DigestAuthorizer(session, "REGISTER", "sip:host.com").authorize(challenge, answer);
            fail("only MD5 without qop");
        } catch (java.security.NoSuchAlgorithmException expected) {
        }
    }

    @Test
    public void f8ChallengeAnswerStopsAtTheHiddenScheme() throws Exception {
        // Synchronized because the far end's listener adds from a SIP stack thread while the test
        // thread reads.
        final List<Object> authorizations = Collections.synchronizedList(new ArrayList<Object>());
        final SipSessionContext far = new SipSessionContext("bob", "", "127.0.0.1", 0);
        // The far end answers every request with 401 and a Digest challenge, and records the
        // Authorization header each request carried, null when there is none.
        far.open(new Quiet() {
            public void processRequest(RequestEvent event) {
                try {
                    authorizations.add(event.getRequest().getHeader(AuthorizationHeader.NAME));
                    // The challenge gets only scheme, realm and nonce, with no opaque, algorithm
                    // or qop.
                    ServerTransaction transaction = far.getTransaction(event);
                    Response challenge = far.createResponse(transaction, Response.UNAUTHORIZED);
                    WWWAuthenticate header = new WWWAuthenticate();
                    header.setScheme("Digest");
                    header.setRealm("testrealm@host.com");
                    header.setNonce("dcd98b7102dd2f0e8b11d0f600bfb0c093");
                    challenge.addHeader(header);
                    transaction.sendResponse(challenge);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The near end has a password, so it can answer the challenge.
        SipSessionContext near = new SipSessionContext("alice", "secret", "127.0.0.1", 0);
        near.open(new Quiet());
        try {
            ResponseEvent answer = near.request(near.createRequest("OPTIONS", far.getLocalUri()));
            // the request is repeated once with the answer, whose scheme is hidden (DigestAuthorizer.java:13): the far end cannot read it
            assertEquals(Response.UNAUTHORIZED, answer.getResponse().getStatusCode());
            // Exactly two entries: the near end sent one retry after the first 401 and stopped
            // after the second instead of looping.
            assertEquals(Arrays.asList(null, null), authorizations);
        } finally {
            near.close();
            far.close();
        }
    }

    @Test
    public void f17ProfileTableAndCounters() {
        // Attributes 100, 200 and 32000; only 100 starts with an item, a name with an empty value.
        ProfileList profile = new ProfileList();
        for (int field : new int[] {100, 200, 32000}) {
            profile.getAttributes().add(new ProfileAttribute(field));
        }
        ((ProfileAttribute) profile.getAttributes().get(0)).getItems().add(new AbstractMap.SimpleEntry("alice", ""));
        ProfileTable table = new ProfileTable();
        table.loadFrom(profile);
        // The clone taken before any change is the baseline for match, and it keeps the item at
        // 100 after the table changes.
        ProfileTable before = (ProfileTable) table.clone();
        // addItem at 200 moves the name out of 100: hasItem(100) turns false. addItem returns
        // false for a repeat and for the unknown attribute 300.
        assertTrue(table.addItem(200, "alice"));
        assertFalse(table.hasItem(100, "alice"));
        assertTrue(table.hasItem(200, "alice"));
        assertFalse(table.addItem(200, "alice"));
        assertFalse(table.addItem(300, "alice"));
        // the key of the blocking container's items is hidden (ScheduledTask.java:6): it is empty
        new ScheduledTask(null, table, "mallory").run();
        new ScheduledTask(null, table, "bob").run();
        assertTrue(table.hasItemWithValue(32000, "", "bob"));
        // match lists, per attribute, what the table has beyond the baseline: the moved name at
        // 200 and both values at 32000. Attribute 100 does not appear, so removals are not listed.
        ProfileResult changes = table.match(before);
        assertEquals("[200=[alice=], 32000=[=mallory, =bob]]", changes.toString());
        // After removeItem the name is under no attribute, as hasAnyItem shows.
        assertTrue(table.removeItem(200, "alice"));
        assertFalse(table.hasAnyItem("alice"));
        assertTrue(before.hasItem(100, "alice"));
        // The ProfileResult's attributes can be loaded back as a ProfileList, and the first task's
        // value is found afterwards.
        ProfileList loaded = new ProfileList();
        loaded.getAttributes().addAll(changes.getAttributes());
        table.loadFrom(loaded);
        assertTrue(table.hasItemWithValue(32000, "", "mallory"));

        // The second add differs in the middle number, so it is a separate entry; reading the
        // first still gives 5.
        StatStore counts = new StatStore();
        counts.addCount("alice", 1, 10, 5);
        counts.addCount("alice", 2, 10, 6);
        assertEquals(5, counts.readCount("alice", 1, 10));
        // An unknown key reads as 0.
        assertEquals(0, counts.readCount("carol", 1, 10));
        DeltaSet batch = new DeltaSet();
        // After the batch, the new entry is in the snapshot and the alice/1/10 entry, sent with 0
        // and true, is gone.
        batch.getEntries().add(new DeltaEntry("bob", 1, 11, 7, false));
        batch.getEntries().add(new DeltaEntry("alice", 1, 10, 0, true));
        counts.applyBatch(new DeltaHolder(batch));
        // A holder with a null set is accepted and changes nothing.
        counts.applyBatch(new DeltaHolder(null));
        counts.removeCount("alice", 2, 10);
        // Removing a key that is absent is accepted without an error.
        counts.removeCount("carol", 2, 10);
        assertEquals("[bob/1/11=7]", counts.snapshot().toString());
    }

    /** An end that takes no part in the stack's events. */
    static class Quiet implements SipListener {
        public void processRequest(RequestEvent e) { }
        public void processResponse(ResponseEvent e) { }
        public void processTimeout(TimeoutEvent e) { }
        public void processIOException(IOExceptionEvent e) { }
        public void processTransactionTerminated(TransactionTerminatedEvent e) { }
        public void processDialogTerminated(DialogTerminatedEvent e) { }
    }

    /** The far end: answers each request with the status and body that are next in line. */
    static class Responder extends Quiet {
        final SipSessionContext session;
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        /**
         * The answers queue must be filled before each request: remove(0) throws on an empty list,
         * and processRequest rethrows that on the stack thread.
         */
        final List<Object[]> answers = new ArrayList<Object[]>();

        Responder() throws Exception {
            session = new SipSessionContext("bob", "", "127.0.0.1", 0);
            session.open(this);
        }

        public void processRequest(RequestEvent event) {
            try {
                // Records the request URI and the body text joined by a space, which the test
                // compares afterwards.
                received.add(event.getRequest().getRequestURI() + " " + SipMessageFactory.getText(event.getRequest()));
                Object[] answer = answers.remove(0);
                session.respond(session.getTransaction(event), (Integer) answer[0], "application/xml", (String) answer[1]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void s2ChainedResponsesStopAtTheHiddenElementName() throws Exception {
        Responder far = new Responder();
        SipSessionContext near = new SipSessionContext("alice", "secret", "127.0.0.1", 0);
        near.open(new Quiet());
        try {
            // The far end's own URI acts as the proxy; the target is a copy of it with the user
            // part set.
            SipURI proxy = far.session.getLocalUri();
            SipURI target = (SipURI) proxy.clone();
            target.setUser("roster");
            // The chain sends its requests from the near end with method SERVICE.
            HandlerFactory chain = new HandlerFactory(near, "SERVICE");
            // a refused first step ends the chain
            far.answers.add(new Object[] {403, null});
            chain.start(proxy, target);
            // After the 403 from the proxy only one request was sent.
            assertEquals(1, far.received.size());
            // the proxy admits the target; the target's answer names the next number in an element whose name is hidden
            far.answers.add(new Object[] {200, null});
            far.answers.add(new Object[] {200, "<roster><next>5</next></roster>"});
            try {
                chain.start(proxy, target);
                fail("the element of the next number is hidden (ResponseHandler.java:12)");
            } catch (NullPointerException expected) {
            }
            // Two more requests reached the far end: the first to the proxy, with the target URI
            // as its body, then one to the target with an empty body.
            assertEquals(3, far.received.size());
            assertEquals(proxy + " " + target, far.received.get(1));
            assertEquals(target.toString() + " ", far.received.get(2));
        } finally {
            near.close();
            far.session.close();
        }
    }
}
