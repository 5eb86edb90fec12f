package com.bravirel.archive;

import com.bravirel.net.Utils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A name registry records names or labels for quick lookup.
 */
public class NameRegistry {
    public TaggedElement create(String name) {
        synchronized(owner) {
            String lookup = Utils.normalize(name);
            if (entries.containsKey(lookup)) {
                return null;
            }
            TaggedElement e = new TaggedElement(owner, name);
            entries.put(lookup, e);
            return e;
        }
    }
    void register(TaggedElement e) {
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
    public TaggedElement find(String name) {
        synchronized(owner) {
            return (TaggedElement) entries.get(Utils.normalize(name));
        } 
    }
    public List values() {
        synchronized(owner) {
            return new ArrayList(entries.values());
        }
    }
    public TaggedElement remove(String name) {
        synchronized(owner) {
            return (TaggedElement) entries.remove(Utils.normalize(name));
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
    NameRegistry(Session owner) {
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
				key = 32;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 20;
				break;
			case 3:
				key = 5;
				break;
			default:
				key = 78;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
