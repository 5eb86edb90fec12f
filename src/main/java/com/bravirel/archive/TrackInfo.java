/*
 * Parses one track entry from a ByteReader: a name, a rating stored in tenths, and a TagMap of
 * numbered tags that supplies flags, timing values, a key and optional nested structures. Timing
 * tags hold relative minutes or seconds and are turned into absolute millisecond times using the
 * clock at parse time. getAgeMinutes and getElapsedSeconds later measure against the current
 * clock. Optional structures stay null when their tag is absent.
 */
package com.bravirel.archive;

import com.bravirel.net.Utils;
import java.io.IOException;

public class TrackInfo
{

    public TrackInfo(ByteReader byteReader)
        throws IOException
    {
        // When the static ByteReader.flag is set, the descriptor, interval, group and extension
        // steps are skipped, and the tag 29 loop returns after reading its first record.
        boolean flag1 = ByteReader.flag;
        rawName = byteReader.readString();
        displayName = Utils.normalize(rawName);
        // The short holds tenths, so 45 gives a rating of 4.5.
        rating = (float)byteReader.readShort() / 10F;
        TagMap notice = new TagMap(byteReader, byteReader.readShort());
        int i = notice.getInt(4);
        int j = notice.getInt(15);
        flags = notice.getInt(1);
        interval = (long)notice.getInt(3) * 1000L;
        limit = (long)notice.getInt(5) * 1000L;
        key = notice.getBytesOr(10, null);
        boolean flag = notice.containsTag(13);
        if(!flag1 && flag)
        {
            byteReader = notice.getTag(13).openStream();
            // Each Descriptor is counted as 16 bytes, so 40 available bytes give two records and
            // the last 8 bytes are not read.
            records = new Descriptor[byteReader.available() / 16];
            for(int k = 0; k < records.length; k++)
                records[k] = new Descriptor(byteReader);
        }
        long l = System.currentTimeMillis();
        // Tag 4 is an age in minutes: 5 puts the stamp five minutes before now, while zero or
        // negative leaves it at 0, which getAgeMinutes reports as 0.
        stamp = i <= 0 ? 0L : l - (long)i * 60L * 1000L;
        if(!flag1 && interval > 0L)
        {
            // With tag 3 = 60, tag 15 = 10 and tag 5 = 120 at time N, offset is N - 70000,
            // interval becomes N - 10000 and limit becomes N + 50000; a zero limit stays zero.
            offset = l - (long)j * 1000L - interval;
            interval += offset;
            if(limit != 0L)
                limit += offset;
        }
        flag = notice.containsTag(6);
        if(!flag1 && flag)
            group = new PacketFlags(notice.getInt(6));
        flag = notice.containsTag(12);
        if(!flag1 && flag)
        {
            extensions = new Extensions(notice.getTag(12).openStream());
        }
        if(!notice.containsTag(29))
            return;
        // Each record is a short type, one skipped byte and a byte block; only type 2 is kept, and
        // a later one replaces an earlier one. This local shadows the records field.
        ByteReader records = notice.getTag(29).openStream();
        try
        {
            while(records.available() > 0)
            {
                int type = records.readShort();
                records.readByte();
                byte data[] = records.readBytes();
                if(flag1)
                    return;
                switch(type)
                {
                default:
                    break;

                case 1:
                    break;

                case 2:
                    sourceInfo = new SourceInfo(new ByteReader(data));
                    break;
                }
            }
        }
        catch(IOException ioexception)
        {
            // unreadable trailing records are ignored
        }
    }

    public SourceInfo getSourceInfo()
    {
        return sourceInfo;
    }

    public Descriptor[] getRecords()
    {
        return records;
    }

    public int getFlags()
    {
        return flags;
    }

    public long getStamp()
    {
        return stamp;
    }

    public int getAgeMinutes()
    {
        return stamp != 0L ? (int)((System.currentTimeMillis() - stamp) / 60000L) : 0;
    }

    public byte[] getKey()
    {
        return key;
    }

    public long getLimit()
    {
        return limit;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getRawName()
    {
        return rawName;
    }

    public long getInterval()
    {
        return interval;
    }

    public int getElapsedSeconds()
    {
        // Seconds since the absolute interval time set in the constructor, or 0 when interval is
        // zero.
        return interval != 0L ? (int)((System.currentTimeMillis() - interval) / 1000L) : 0;
    }

    public float getRating()
    {
        return rating;
    }

    public boolean hasEnabledFlag()
    {
        return flags != 0;
    }

    public Extensions getExtensions()
    {
        return extensions;
    }

    public PacketFlags getGroup()
    {
        return group;
    }

    public long getOffset()
    {
        return offset;
    }

    /**
     * True when any bit of the mask is set, so FLAG_1 | FLAG_4 matches either bit.
     */
    public boolean hasFlag(int i)
    {
        return (flags & i) != 0;
    }

    public String toString()
    {
        return (new StringBuffer()).append(PREFIX).append(rawName).append("").toString();
    }

    /**
     * Single-bit masks for hasFlag.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final int FLAG_16 = 16;
    public static final int FLAG_32 = 32;
    public static final int FLAG_64 = 64;
    public static final int FLAG_128 = 128;
    public static final int FLAG_1024 = 1024;
    private String rawName;
    private String displayName;
    private float rating;
    private int flags;
    private long stamp;
    private long interval;
    private long limit;
    private byte key[];
    private Extensions extensions;
    private PacketFlags group;
    private SourceInfo sourceInfo;
    private Descriptor records[];
    private long offset;
    private static final String PREFIX;

    // XOR-decoded prefix
    static 
    {
        String s = "";
        char ac[] = s.toCharArray();
        int j = 0;
        int k = ac.length;
        if(k > 0)
        do
        {
            char c = ac[j];
            char c1;
            switch(j % 5)
            {
            case 0: // '\0'
                c1 = '\035';
                break;

            case 1: // '\001'
                c1 = '\016';
                break;

            case 2: // '\002'
                c1 = '\034';
                break;

            case 3: // '\003'
                c1 = '\032';
                break;

            default:
                c1 = '!';
                break;
            }
            ac[j] = (char)(c ^ c1);
            j++;
        } while(j < k);
        PREFIX = (new String(ac)).intern();
    }
}
