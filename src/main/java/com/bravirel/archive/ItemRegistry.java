package com.bravirel.archive;

import com.bravirel.net.Utils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A item registry records names or labels for quick lookup.
 */
public class ItemRegistry {
    public Item create(String name) {
        synchronized(owner) {
            String lookup = Utils.normalize(name);
            if (entries.containsKey(lookup)) {
                return null;
            }
            Item e = new Item(owner, name);
            entries.put(lookup, e);
            return e;
        }
    }
    void register(Item e) {
        entries.put(e.getCached(), e);
    }
    public void clear() {
        synchronized(owner) {
            entries.clear();
        }
    }
    public boolean contains(String name) {
        synchronized(owner) {
            return entries.containsKey(Utils.normalize(name));
        }
    }
    public Item find(String name) {
        synchronized(owner) {
            return (Item) entries.get(Utils.normalize(name));
        } 
    }
    public List values() {
        synchronized(owner) {
            return new ArrayList(entries.values());
        }
    }
    public Item remove(String name) {
        synchronized(owner) {
            return (Item) entries.remove(Utils.normalize(name));
        }
    }
    public int size() {
        synchronized(owner) {
            return entries.size(); 
        }
    }
    
    public String toString() {
        return prefix + values() + suffix;
    }
    ItemRegistry(Session owner) {
        this.owner = owner;
    }
    private Session owner;
    private Map entries = new TreeMap();
    private static final String prefix = decode("");
	private static final String suffix = "";

	// XOR-decodes an obfuscated literal with a rolling five-step key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 13;
				break;
			case 1:
				key = 112;
				break;
			case 2:
				key = 19;
				break;
			case 3:
				key = 105;
				break;
			default:
				key = 72;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
