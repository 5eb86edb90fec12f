package com.bravirel.archive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ItemList2
{

    public ItemList2(String s)
    {
        entries = new ArrayList();
        data = null;
        addEntry(new Entry(s));
    }

    public ItemList2()
    {
        entries = new ArrayList();
        data = null;
    }

    public ItemList2(ByteReader byteReader)
        throws IOException
    {
        boolean flag = ByteReader.flag;
        entries = new ArrayList();
        data = null;
        while(byteReader.available() > 0) 
        {
            TaggedBytes taggedBytes = new TaggedBytes(byteReader);
            try
            {
                try
                {
                    int type = taggedBytes.getType();
                    if(!flag && type == 257)
                        entries.add(new Entry(taggedBytes.openStream()));
                }
                catch(IOException ioexception)
                {
                    throw ioexception;
                }
            }
            catch(IOException ioexception1)
            {
                throw ioexception1;
            }
            if(flag)
                break;
        }
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte bytes[])
    {
        data = bytes;
    }

    public void addEntry(Entry entry)
    {
        entries.add(entry);
    }

    public List getEntries()
    {
        return Collections.unmodifiableList(entries);
    }

    public String joinEntries()
    {
        boolean flag = ByteReader.flag;
        StringBuffer stringbuffer = new StringBuffer();
        for(Iterator iterator = entries.iterator(); iterator.hasNext();)
        {
            stringbuffer = stringbuffer.append(((Entry)iterator.next()).toText());
            if(flag)
                break;
        }

        return stringbuffer.toString();
    }

    public String toString()
    {
        return joinEntries();
    }

    // a 1281 header record followed by one 257 record per entry
    public void writeTo(PacketWriter packetwriter)
    {
        byte bytes[] = data;
        boolean flag = ByteReader.flag;
        if(!flag)
        {
            if(bytes == null)
                bytes = defaultData;
            packetwriter.writeShort(1281);
            packetwriter.writeShort(bytes.length);
            packetwriter.writeBytes(bytes);
        }
        for(Iterator iterator = entries.iterator(); iterator.hasNext();)
        {
            Entry entry = (Entry)iterator.next();
            packetwriter.writeShort(257);
            packetwriter.writeShort(4 + Entry.dataOf(entry).length);
            entry.writeTo(packetwriter);
            if(flag)
                break;
        }

    }

    private static final byte defaultData[] = {
        1
    };
    private List entries;
    private byte data[];

}
