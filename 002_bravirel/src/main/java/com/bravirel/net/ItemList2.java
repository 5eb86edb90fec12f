package com.bravirel.net;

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
        addItem(new Item(name));
    }

    public ItemList2()
    {
        items = new ArrayList();
        data = null;
    }

    public ItemList2(DataReader in)
        throws IOException
    {
        items = new ArrayList();
        data = null;
        while (in.available() > 0)
        {
            Attribute2 cur = new Attribute2(in);
            if (cur.getType() == 257)
                items.add(new Item(cur.getReader()));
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

    public void addItem(Item p)
    {
        items.add(p);
    }

    public List getItems()
    {
        return Collections.unmodifiableList(items);
    }

    public String joinItems()
    {
        StringBuffer out = new StringBuffer();
        for(Iterator iterator = items.iterator(); iterator.hasNext(); out.append(((Item)iterator.next()).getText()));
        return out.toString();
    }

    public String toString()
    {
        return joinItems();
    }

    public void write(DataWriter out)
    {
        byte dta[] = data;
        if(dta == null)
            dta = defaultBytes;
        out.writeShort(1281);
        out.writeShort(dta.length);
        out.writeRaw(dta);
        Item item;
        for(Iterator iterator = items.iterator(); iterator.hasNext(); item.write(out))
        {
            item = (Item)iterator.next();
            out.writeShort(257);
            out.writeShort(4 + Item.getBytes(item).length);
        }

    }

    private static final byte defaultBytes[] = {
        1
    };
    private List items;
    private byte data[];

}
