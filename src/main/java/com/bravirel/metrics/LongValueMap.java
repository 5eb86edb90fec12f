/*
 * Holds long counters keyed by a pair of statistic type and resource id wrapped in CountKey, so
 * equal pairs reach the same entry; a pair with no entry reads as zero.
 */
package com.bravirel.metrics;

import java.util.HashMap;

class LongValueMap extends HashMap
{
    LongValueMap()
    {
        super();    
    }

    long getLong(int statType, long resourceId)
    {
        Number value = (Number)get(new CountKey(statType, resourceId));
        if (value == null)
        {
            return 0L;
        }
        return value.longValue();
    }
    
    void putLong(int statType, long resourceId, long value)
    {
        put(new CountKey(statType, resourceId), new Long(value));        
    }

    void removeLong(int statType, long resourceId)
    {
        remove(new CountKey(statType, resourceId));
    }
}
