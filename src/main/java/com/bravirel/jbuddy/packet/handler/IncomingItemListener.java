/*
 * Adds or updates AddressBook records from item packets, keyed by the record's key, and rethrows
 * failures as RuntimeException.
 */
package com.bravirel.jbuddy.packet.handler;

import com.bravirel.core.protocol.packet.handler.Packet;
import com.bravirel.core.protocol.packet.handler.PacketListener;
import com.bravirel.jbuddy.database.AddressBook;
import com.bravirel.jbuddy.database.PageRecord;

class IncomingItemListener extends PacketListener {
	final AddressBook store;

	IncomingItemListener(AddressBook store) {
		this.store = store;
	}

	protected void handlePacket(Packet packet) {
		int flag = HandlerUtils.flag;
		// removal packets are ignored here
		if (flag != 0 || !packet.isRemoved()) {
			try {
				PageRecord pr = HandlerUtils.toRecord(packet);
				String key = pr.getKey();
				if (flag == 0) {
					// For flag 0, a new key is added and an existing key is updated; for any other
					// flag it goes straight to update.
					if (!store.contains(key)) {
						store.add(pr);
						if (flag == 0) {
							return;
						}
					}
				}
				store.update(pr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected void finish() {
	}
}
