/*
 * Keeps profile entries keyed by their integer field, in insertion order, and manages key-value
 * items inside them, with the key-only variants passing an empty value. loadFrom replaces all
 * contents from a ProfileList. addItemWithValue places an item in one field and strips it from
 * every other field. match compares this table with another field by field and collects the
 * differences into a ProfileResult. Mutators and lookups synchronize on the table, while
 * getEntries hands out the live map.
 */
package com.bravirel.metrics;

import com.bravirel.core.metrics.data.profile.result.ProfileResult;
import com.bravirel.core.metrics.data.profile.model.ProfileAttribute;
import com.bravirel.core.metrics.data.profile.model.ProfileList;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class ProfileTable
{
    protected Map entries = new LinkedHashMap();
    
    /* encoded string constant */
    private static final String prefix = decode("");
    
  /**
   * Uses the same positional five-key XOR as the other constants, but with its own key values.
   */
  private static String decode(String data) {
    char[] from = data.toCharArray();
    for(int i = 0, len = from.length; len > i; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 110; break;
        case 1: key = 39; break;
        case 2: key = 26; break;
        case 3: key = 81; break;
        default: key = 10; break;
      }
      from[i] = (char)(from[i] ^ key);
    }
    return new String(from).intern();
  }      

    Map getEntries()
    {
        return entries;
    }

    /**
     * Each entry is cloned and re-added through add, so the copy keeps the field order and holds
     * its own ProfileEntry objects.
     */
    public Object clone()
    {
        ProfileTable other = new ProfileTable();
        Iterator itr = entries.values().iterator();
        while (itr.hasNext())
        {
            ProfileEntry entry = (ProfileEntry)((ProfileEntry)itr.next()).clone();
            other.add(entry);                        
        }        
        return other;
    }
    
    public String toString()
    {
        return new StringBuffer().append(prefix).append(entries).toString();
    }
    
    synchronized void add(ProfileEntry profileEntry)
    {
        // Entries are keyed by field, so adding a second entry for the same field replaces the
        // first but keeps its original position in the map.
        entries.put(new Integer(profileEntry.getField()), profileEntry);        
    }

    synchronized ProfileEntry get(int field)
    {
        return (ProfileEntry)entries.get(new Integer(field));            
    }    

    synchronized boolean addItem(int field, String key)
    {
        return addItemWithValue(field, key, "");        
    }
        
    /**
     * Adds the item to the given field and removes it from all other fields.
     */
    synchronized boolean addItemWithValue(int field, String key, String value)
    {
        ProfileEntry profileEntry = get(field);
        if (profileEntry == null)
        {
            return false;
        }
        ItemValue newItemValue = new ItemValue(key, value);
        // If the item is already present here, the method returns false before the loop below, so
        // other fields keep their copies.
        if (profileEntry.items.contains(newItemValue))
        {
            return false;
        }
        profileEntry.items.add(newItemValue);
        
        // For example, if fields 1 and 2 both hold (a, x), adding (a, x) to field 3 leaves it only
        // in field 3.
        Iterator itr = entries.values().iterator();
        while (itr.hasNext())
        {
            ProfileEntry entry = (ProfileEntry)itr.next();
            
            if (entry.getField() == field)
            {
                continue;
            }
                        
            entry.items.remove(newItemValue);                                
        }
        
        return true;        
    }

    synchronized boolean hasItem(int field, String key)
    {
        return hasItemWithValue(field, key, "");
    }    
        
    /**
     * Matching is delegated to the entry's own hasItem, and a field with no entry yields false
     * rather than an error.
     */
    synchronized boolean hasItemWithValue(int field, String key, String value)
    {
        ProfileEntry entry = get(field);
        if (entry == null)
        {
            return false;
        }
        if (entry.hasItem(key, value))
        {
            return true;
        }
        return false;
    }

    synchronized boolean hasAnyItem(String key)
    {
        return hasAnyItemWithValue(key, "");
    }    

    synchronized boolean hasAnyItemWithValue(String key, String value)
    {
        Iterator itr = entries.values().iterator();
        while (itr.hasNext())
        {
            ProfileEntry entry = (ProfileEntry)itr.next();
            if (entry.hasItem(key, value))
            {
                return true;
            }
        }
        return false;        
    }

    synchronized boolean removeItem(int field, String key)
    {
        return removeItemWithValue(field, key, "");
    }    
        
    synchronized boolean removeItemWithValue(int field, String key, String value)
    {
        ProfileEntry profileEntry = get(field);
        if (profileEntry == null)
        {
            return false;
        }
        if (profileEntry.removeItem(key, value))
        {
            return true;
        }
        return false;        
    }

    synchronized void loadFrom(ProfileList profileList)
    {
        // The map is cleared first, so fields missing from the new list do not linger from an
        // earlier load.
        entries.clear();        
        Iterator itr = profileList.getAttributes().iterator();
        while (itr.hasNext())
        {
            ProfileAttribute attr = (ProfileAttribute)itr.next();
            ProfileEntry entry = new ProfileEntry(attr);
            add(entry);
        }        
    }

    /**
     * Returns null, not an empty result, when no shared field differs; fields present only in
     * profileData are never looked at.
     */
    synchronized ProfileResult match(ProfileTable profileData)
    {
        ProfileResult result = null;
        Iterator itr = entries.values().iterator();
        while (itr.hasNext())
        {
            ProfileEntry srcEntry = (ProfileEntry)itr.next();
            ProfileEntry matchingEntry = profileData.get(srcEntry.getField());
            if (matchingEntry == null)
            {
                continue;
            }
            // A null from diff means the two entries for this field agree.
            ProfileAttribute rec = srcEntry.diff(matchingEntry);
            if (rec != null)
            {
                if (result == null)
                {                
                    result = new ProfileResult();
                }
                result.getAttributes().add(rec);
            }                            
        }
        return result;
    }
}
