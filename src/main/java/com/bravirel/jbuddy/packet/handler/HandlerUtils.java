/*
 * Turns a packet into a database page record, keyed by the packet's key and holding each of its
 * values.
 */
package com.bravirel.jbuddy.packet.handler;

import com.bravirel.core.protocol.packet.handler.Packet;
import com.bravirel.jbuddy.database.PageRecord;
import com.bravirel.jbuddy.database.PageRecordBuilder;
import java.util.Iterator;
import java.util.Map;

class HandlerUtils {
    static int flag;

    static String keyOf(Packet packet) {
        return packet.getKey();
    }

    static PageRecord toRecord(Packet packet) {
        PageRecordBuilder record = new PageRecordBuilder(packet.getKey());
        for (Iterator i = packet.getValues().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // Keys and values are cast to String, so a value of any other type throws
            // ClassCastException.
            record.setValue((String) entry.getKey(), (String) entry.getValue());
        }
        return record;
    }
}
