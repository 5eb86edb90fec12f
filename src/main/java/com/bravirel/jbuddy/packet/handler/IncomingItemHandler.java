/*
 * Applies an item packet to an AddressBook, choosing removal, insert or update depending on the
 * packet and the shared HandlerUtils.flag. Any exception is rethrown wrapped in a
 * RuntimeException.
 */
package com.bravirel.jbuddy.packet.handler;

import com.bravirel.core.protocol.packet.handler.Packet;
import com.bravirel.core.protocol.packet.handler.PacketHandler;
import com.bravirel.jbuddy.database.AddressBook;
import com.bravirel.jbuddy.database.PageRecord;

class IncomingItemHandler extends PacketHandler {
	final AddressBook store;

	IncomingItemHandler(AddressBook store) {
		this.store = store;
	}

	protected void handlePacket(Packet packet) {
		// The flag is read once, so every branch in this call sees the same value.
		int flag = HandlerUtils.flag;
		try {
			// a removal packet drops the entry from the store
			if (flag == 0 && packet.isRemoved()) {
				String key = HandlerUtils.keyOf(packet);
				store.remove(key);
				if (flag == 0) {
					return;
				}
			}
			// With flag 0 and a non-removed packet, the packet's record is added if its key is new
			// and updated otherwise.
			PageRecord pr = HandlerUtils.toRecord(packet);
			String key = pr.getKey();
			if (flag == 0) {
				if (!store.contains(key)) {
					store.add(pr);
					if (flag == 0) {
						return;
					}
				}
			}
			// With a nonzero flag the removal and contains checks are both skipped, so every
			// packet ends in update.
			store.update(pr);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected void finish() {
	}
}
