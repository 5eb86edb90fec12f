/*
 * Holds the handler registries for one Session (two IdRegistry instances for commands and
 * responses, and a NameRegistry for message filters), plus a Properties table of callbacks by
 * name. Names are normalized through Utils.normalize when callbacks are added or removed. Dispatch
 * looks up the entry's getCached() key unchanged, so a callback is found only when that key equals
 * the normalized name.
 */
package com.bravirel.net;

import com.bravirel.archive.BaseRecordProperty;
import com.bravirel.archive.Item;
import com.bravirel.archive.Session;
import com.bravirel.archive.TaggedElement;
import java.util.HashMap;
import java.util.Map;

/**
 * A stored list: its ignore, deny and permit registries, and the callbacks
 * and filters run for their entries by name.
 */
public class Connection2 {
    final Properties properties = new Properties();
    final Registries registry;

    public Connection2(Session session) {
        registry = new Registries(session);
    }

    static class Registries {
        private final IdRegistry commands;
        private final NameRegistry filters;
        private final IdRegistry responses;

        Registries(Session session) {
            commands = new IdRegistry(session);
            filters = new NameRegistry(session);
            responses = new IdRegistry(session);
        }

        IdRegistry getCommandHandlers() {
            return commands;
        }

        NameRegistry getMessageFilters() {
            return filters;
        }

        IdRegistry getResponseHandlers() {
            return responses;
        }
    }

    static class Properties {
        private final Map callbacks = new HashMap();
        private final Map filters = new HashMap();

        /**
         * Putting a name that is already registered replaces its callback.
         */
        synchronized void addCallback(Connection2 connection, String name, Callback callback) {
            callbacks.put(Utils.normalize(name), callback);
        }

        synchronized void removeCallback(Connection2 connection, String name) {
            callbacks.remove(Utils.normalize(name));
        }

        synchronized void addFilter(Connection2 connection, String name, Callback callback) {
            filters.put(Utils.normalize(name), callback);
        }

        synchronized void removeFilter(Connection2 connection, String name) {
            filters.remove(Utils.normalize(name));
        }

        void dispatchCommand(Connection2 connection, Item entry, Context2 context) {
            run(callbacks, connection, entry, entry.getCached(), context);
        }

        void dispatchFilter(Connection2 connection, TaggedElement entry, Context2 context) {
            run(filters, connection, entry, entry.getCached(), context);
        }

        /**
         * Responses share the callbacks table with commands, so one registered name serves both.
         */
        void dispatchResponse(Connection2 connection, Item entry, Context2 context) {
            run(callbacks, connection, entry, entry.getCached(), context);
        }

        /**
         * Looks up under the lock and runs the callback outside it, so a callback can add or
         * remove entries while it runs. An unknown key does nothing.
         */
        private void run(Map table, Connection2 connection, BaseRecordProperty entry, String key, Context2 context) {
            Callback callback;
            synchronized (this) {
                callback = (Callback) table.get(key);
            }
            if (callback != null) callback.handle(connection, entry, context);
        }
    }
}
