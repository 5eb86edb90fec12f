/*
 * Keeps TaggedElement entries under their normalized names. All public methods synchronize on the
 * shared Session monitor, so lookups and changes stay ordered with other users of that lock.
 * createEntry refuses a name whose normalized form is already present. register adds an element
 * that already exists, and toString lists every entry after a prefix.
 */
package com.bravirel.net;

import com.bravirel.archive.Session;
import com.bravirel.archive.TaggedElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NameRegistry {

	private Session monitor;
	/**
	 * A TreeMap, so getAll and toString list the entries in the sorted order of their keys.
	 */
	private Map entries = new TreeMap();

	NameRegistry(Session monitor) {
		this.monitor = monitor;
	}

	/**
	 * Returns null, and creates nothing, when an entry with the same normalized name exists.
	 * Otherwise the new element gets the name as given.
	 */
	public TaggedElement createEntry(String name) {
		synchronized (monitor) {
			final String normalizedName = Utils.normalize(name);
			if (entries.containsKey(normalizedName)) {
				return null;
			}
			TaggedElement entry = new TaggedElement(monitor, name);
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

	public TaggedElement get(String name) {
		synchronized (monitor) {
			return (TaggedElement) entries.get(Utils.normalize(name));
		}
	}

	public List getAll() {
		synchronized (monitor) {
			// Returns a copy, so callers can iterate it after the lock is released.
			return new ArrayList(entries.values());
		}
	}

	public TaggedElement remove(String name) {
		synchronized (monitor) {
			return (TaggedElement) entries.remove(Utils.normalize(name));
		}
	}

	public int size() {
		synchronized (monitor) {
			return entries.size();
		}
	}

	/**
	 * Unlike the public methods, this one takes no lock and keys the element by getCached()
	 * instead of calling Utils.normalize.
	 */
	void register(TaggedElement e) {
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
		// The loop takes two passes per char: one pass XORs the char at index with the key for
		// index % 5 and advances, and the next pass checks for the end. An array of any length is
		// therefore fully processed before prefix is set.
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		boolean decode = length <= 1 && length > 0;
		while (true) {
			if (decode) {
				int key;
				switch (index % 5) {
					case 0:
						key = 74;
						break;
					case 1:
						key = 25;
						break;
					case 2:
						key = 93;
						break;
					case 3:
						key = 92;
						break;
					default:
						key = 8;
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
