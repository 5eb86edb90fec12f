/*
 * Holds a ProfileAttribute's field number and its key/value pairs as an insertion-ordered set of
 * ItemValue, so items can be tested and removed by value. The constructor copies each map entry of
 * the attribute; diff builds a new ProfileAttribute of the same field from the pairs the other
 * entry lacks.
 */
package com.bravirel.metrics;

import com.bravirel.core.metrics.data.profile.model.ProfileAttribute;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** One numbered container of a {@link ProfileTable} and the items it holds. */
class ProfileEntry implements Cloneable
{
    private final int field;
    /**
     * A pair added twice is kept once, since ItemValue equality compares key and value.
     */
    Set items = new LinkedHashSet();

    ProfileEntry(ProfileAttribute attribute)
    {
        this(attribute.getField());
        Iterator itr = attribute.getItems().iterator();
        while (itr.hasNext())
        {
            Map.Entry item = (Map.Entry)itr.next();
            items.add(new ItemValue((String)item.getKey(), (String)item.getValue()));
        }
    }

    private ProfileEntry(int field)
    {
        this.field = field;
    }

    int getField()
    {
        return field;
    }

    boolean hasItem(String key, String value)
    {
        return items.contains(new ItemValue(key, value));
    }

    boolean removeItem(String key, String value)
    {
        return items.remove(new ItemValue(key, value));
    }

    public Object clone()
    {
        ProfileEntry copy = new ProfileEntry(field);
        // The copy has its own set, so removing items from one leaves the other unchanged.
        copy.items.addAll(items);
        return copy;
    }

    /**
     * @return the items this container holds and the other does not, or null when there are none
     */
    ProfileAttribute diff(ProfileEntry other)
    {
        ProfileAttribute result = new ProfileAttribute(field);
        Iterator itr = items.iterator();
        while (itr.hasNext())
        {
            ItemValue item = (ItemValue)itr.next();
            if (!other.items.contains(item))
            {
                result.getItems().add(new AbstractMap.SimpleEntry(item.key, item.value));
            }
        }
        // For this {a=1, b=2} and other {a=1} the result holds b=2; equal sets give null.
        return result.getItems().isEmpty() ? null : result;
    }

    public String toString()
    {
        return items.toString();
    }
}
