/*
 * Keeps named items in a sorted map keyed by a normalized form of each name, with whitespace
 * dropped and letters lowercased, so lookups ignore case and spacing. Every public method locks on
 * the session object passed to the constructor rather than on the registry, so other code that
 * holds that session's lock is serialised with these calls.
 */
package com.bravirel.net;

import com.bravirel.archive.Item;
import com.bravirel.archive.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IdRegistry {

	private Session monitor;
	/**
	 * TreeMap keeps keys sorted, so getAll lists items in normalized-name order.
	 */
	private Map entries = new TreeMap();

	IdRegistry(Session monitor) {
		this.monitor = monitor;
	}

	public Item createEntry(String name) {
		synchronized (monitor) {
			final String normalizedName = Utils.normalize(name);
			// A name that collides after normalizing returns null and keeps the existing item;
			// e.g. "Foo Bar" after "foobar" both map to key "foobar".
			if (entries.containsKey(normalizedName)) {
				return null;
			}
			// The item gets the name as given; only the map key is normalized.
			Item entry = new Item(monitor, name);
			entries.put(normalizedName, entry);
			return entry;
		}
	}

	public void clear() {
		synchronized (monitor) {
			entries.clear();
		}
	}

	public boolean contains(String name) {
		synchronized (monitor) {
			return entries.containsKey(Utils.normalize(name));
		}
	}

	public Item get(String name) {
		synchronized (monitor) {
			return (Item) entries.get(Utils.normalize(name));
		}
	}

	public List getAll() {
		synchronized (monitor) {
			// Returns a copy taken under the lock, so callers can iterate it after the lock is
			// released.
			return new ArrayList(entries.values());
		}
	}

	public Item remove(String name) {
		synchronized (monitor) {
			return (Item) entries.remove(Utils.normalize(name));
		}
	}

	public int size() {
		synchronized (monitor) {
			return entries.size();
		}
	}

	void register(Item e) {
		// Uses the item's cached value directly as the key, without normalize and without taking
		// the monitor lock.
		entries.put(e.getCached(), e);
	}

	public String toString() {
		return new StringBuffer().append(prefix)
				.append(getAll())
				.append("")
				.toString();
	}

	private static final String prefix;

	// XOR-decodes the toString prefix
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		boolean decode = length <= 1 && length > 0;
		while (true) {
			if (decode) {
				int key;
				switch (index % 5) {
					case 0:
						key = 94;
						break;
					case 1:
						key = 115;
						break;
					case 2:
						key = 77;
						break;
					case 3:
						key = 65;
						break;
					default:
						key = 86;
						break;
				}

				chars[index] = (char) (chars[index] ^ key);
				++index;
				decode = false;
				continue;
			}
			if (length <= index) {
				prefix = new String(chars).intern();
				break;
			}
			decode = true;
		}
	}

}
