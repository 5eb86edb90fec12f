/*
 * Keeps per-user counts, keyed by kind and bucket, in a map of LongValueMap objects, and every
 * method is synchronized on the store. addCount and removeCount write to it, readCount reads from
 * it, and snapshot flattens it into CountRecord objects. applyBatch replays a DeltaHolder's
 * entries through addCount or removeCount. Each call reads SipSessionContext.mode once and
 * branches on that value.
 */
package com.bravirel.metrics;

import com.bravirel.core.metrics.remote.model.delta.DeltaEntry;
import com.bravirel.core.metrics.remote.model.delta.DeltaSet;
import com.bravirel.core.metrics.remote.model.sync.DeltaHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class StatStore
{

    /**
     * Maps a user id to that user's LongValueMap. The types are raw, so every read casts and
     * relies on only those types being stored.
     */
    private Map buckets;

    StatStore()
    {
        buckets = new HashMap();
    }

    synchronized long readCount(String userId, int kind, long bucket)
    {
        int mode = SipSessionContext.mode;
        LongValueMap bmap = (LongValueMap)buckets.get(userId);
        // In mode 0, a user with no map reads as 0 instead of reaching the map lookup.
        if(mode == 0 && bmap == null)
            return 0L;
        else
            return bmap.getLong(kind, bucket);
    }

    synchronized void addCount(String userId, int kind, long bucket, long count)
    {
        int mode = SipSessionContext.mode;
        LongValueMap bmap = (LongValueMap)buckets.get(userId);
        // In mode 0, a user's map is created on the first write, so a later readCount finds it.
        if(mode == 0 && bmap == null)
        {
            bmap = new LongValueMap();
            buckets.put(userId, bmap);
        }
        bmap.putLong(kind, bucket, count);
    }

    synchronized void removeCount(String userId, int kind, long bucket)
    {
        int mode = SipSessionContext.mode;
        LongValueMap bmap;
        bmap = (LongValueMap)buckets.get(userId);
        if(mode == 0)
        {
            if(bmap == null)
                return;
            bmap.removeLong(kind, bucket);
        }
        // An emptied user map is dropped, so snapshot never visits users who have no counts.
        if(mode == 0 && bmap.isEmpty())
            buckets.remove(userId);
    }

    synchronized List snapshot()
    {
        int mode = SipSessionContext.mode;
        List records = new LinkedList();
        // The outer loop walks users and the inner loop walks that user's CountKey-to-Number
        // entries. Each entry becomes one record built from key.kind, key.slot and the count's
        // long value.
        Iterator outer = buckets.entrySet().iterator();
        do
        {
            if(!outer.hasNext())
                break;
            Map.Entry be = (Map.Entry)outer.next();
            String userId = (String)be.getKey();
            Iterator inner = ((LongValueMap)be.getValue()).entrySet().iterator();
            // outside mode 0 each bucket contributes at most one record
            do
            {
                if(!inner.hasNext())
                {
                    // Outside mode 0, the whole snapshot ends as soon as the first user's entries
                    // run out.
                    if(mode != 0)
                        return records;
                    break;
                }
                Map.Entry ce = (Map.Entry)inner.next();
                CountKey key = (CountKey)ce.getKey();
                Number count = (Number)ce.getValue();
                CountRecord record = new CountRecord(userId, key.kind, key.slot, count.longValue());
                records.add(record);
            } while(mode == 0);
        } while(true);
        return records;
    }

    synchronized void applyBatch(DeltaHolder dh)
    {
        int mode;
        mode = SipSessionContext.mode;
        DeltaSet delta = dh.getDeltaSet();
        if(mode == 0 && delta == null)
            return;
        // The calls to the synchronized addCount and removeCount happen while this method already
        // holds the lock. Java monitors are reentrant, so these nested calls do not block.
        Iterator it = delta.getEntries().iterator();
        do
        {
            if(!it.hasNext())
                break;
            DeltaEntry de = (DeltaEntry)it.next();
            String userId = de.getUserId();
            int kind = de.getKind();
            long bucket = de.getBucket();
            // In mode 0, isRemoval picks the path for each entry. For example, a removal entry for
            // kind 2, bucket 5 deletes that slot, and any other entry stores its count there.
            if(mode == 0)
            {
                if(!de.isRemoval())
                    addCount(userId, kind, bucket, de.getCount());
                else
                    removeCount(userId, kind, bucket);
            } else
            {
                addCount(userId, kind, bucket, de.getCount());
            }
            // outside mode 0 only the first entry is applied
            if(mode != 0)
                break;
        } while(true);
    }
}
