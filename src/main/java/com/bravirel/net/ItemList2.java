/*
 * Holds an optional data block and a list of Entry items, and writes them as tagged parts. The
 * reading constructor keeps only parts of type 257 as entries. write emits one part of type 1281
 * carrying the data, then one part of type 257 for each item.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.Entry;
import com.bravirel.archive.PacketWriter;
import com.bravirel.archive.TaggedBytes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ItemList2
{
    public ItemList2(String name)
    {
        items = new ArrayList();
        // Unlike the other constructors, this one does not set data, so it stays null until
        // setData is called.
        addItem(new Entry(name));
    }

    public ItemList2()
    {
        items = new ArrayList();
        data = null;
    }

    public ItemList2(ByteReader in)
        throws IOException
    {
        items = new ArrayList();
        data = null;
        // Reads parts until the reader has no bytes left, so the reader must hold exactly this
        // list.
        while (in.available() > 0)
        {
            TaggedBytes cur = new TaggedBytes(in);
            // Parts of any other type are read and dropped.
            if (cur.getType() == 257)
                items.add(new Entry(cur.openStream()));
        }
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte dta[])
    {
        data = dta;
    }

    public void addItem(Entry p)
    {
        items.add(p);
    }

    public List getItems()
    {
        // The view is read-only, but later addItem calls still show through it.
        return Collections.unmodifiableList(items);
    }

    public String joinItems()
    {
        StringBuffer out = new StringBuffer();
        for(Iterator iterator = items.iterator(); iterator.hasNext(); out.append(((Entry)iterator.next()).toText()));
        return out.toString();
    }

    public String toString()
    {
        return joinItems();
    }

    public void write(PacketWriter out)
    {
        byte dta[] = data;
        // A null data block is written as the single byte 1, so the first part always has a body.
        // For example, with no data the output starts with the shorts 1281 and 1, then the byte
        // 0x01.
        if(dta == null)
            dta = defaultBytes;
        out.writeShort(1281);
        out.writeShort(dta.length);
        out.writeBytes(dta);
        Entry item;
        // The loop's update step runs item.writeTo only after the body has written the item's type
        // and length, so each item follows its own header.
        for(Iterator iterator = items.iterator(); iterator.hasNext(); item.writeTo(out))
        {
            item = (Entry)iterator.next();
            out.writeShort(257);
            // The length counts four bytes more than the item's data.
            out.writeShort(4 + Entry.dataOf(item).length);
        }

    }

    private static final byte defaultBytes[] = {
        1
    };
    private List items;
    private byte data[];

}
