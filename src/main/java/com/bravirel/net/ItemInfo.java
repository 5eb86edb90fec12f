/*
 * Parses one item record from a ByteReader: a name, a rating stored in tenths, and a tag map whose
 * numbered entries fill the remaining fields. Optional tags that are absent leave segments,
 * location, details and statistics null. Counts that arrive relative to now are turned into
 * absolute millisecond timestamps using the clock at parse time. Getters such as getAgeMinutes and
 * getElapsedSeconds convert those timestamps back into ages against the current clock.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import com.bravirel.archive.Descriptor;
import com.bravirel.archive.Extensions;
import com.bravirel.archive.PacketFlags;
import com.bravirel.archive.SourceInfo;
import com.bravirel.archive.TagMap;

import java.io.IOException;

public class ItemInfo
{
	public ItemInfo(ByteReader in) throws IOException
	{
		rawName = in.readString();
		normalizedName = Utils.normalize(rawName);
		// For example, a stored short of 45 gives a rating of 4.5.
		rating = in.readShort() / 10.0F;
		TagMap tags = new TagMap(in, in.readShort());
		int elapsedMinutes = tags.getInt(4);
		int elapsedSeconds = tags.getInt(15);
		flags = tags.getInt(1);
		// Tags 3 and 5 hold seconds and are scaled to milliseconds here; offset is shifted further
		// below.
		offset = tags.getInt(3) * 1000L;
		duration = tags.getInt(5) * 1000L;
		hash = tags.getBytesOr(10, null);
		if (tags.containsTag(13))
		{
			in = tags.getTag(13).openStream();
			// Each Descriptor takes 16 bytes, so 40 available bytes give 2 segments and the
			// trailing 8 bytes stay unread.
			segments = new Descriptor[in.available() / 16];
			for (int i = 0; i < segments.length; i++)
			{
				segments[i] = new Descriptor(in);
			}
		}
		long now = System.currentTimeMillis();
		// Zero marks an unknown start; for example, 5 elapsed minutes give now minus 300000 ms.
		startTime = elapsedMinutes > 0 ? now - elapsedMinutes * 60L * 1000L : 0L;
		if (offset > 0L)
		{
			// This makes offset the absolute time now minus elapsedSeconds. For example, tag 3 =
			// 100 (100000 ms) and elapsedSeconds = 30 give delta = now - 130000 and offset = now -
			// 30000; a non-zero duration is moved by the same delta.
			offset += delta = now - elapsedSeconds * 1000L - offset;
			if (duration != 0L) duration += delta;
			if (tags.containsTag(6))
			{
				location = new PacketFlags(tags.getInt(6));
			}
		}
		else if (tags.containsTag(6))
		{
			location = new PacketFlags(tags.getInt(6));
		}
		if (tags.containsTag(12))
		{
			in = tags.getTag(12).openStream();
			details = new Extensions(in);
		}
		if (tags.containsTag(29))
		{
			in = tags.getTag(29).openStream();
			try
			{
				// Each record is a short type, one skipped byte and a byte array. Only type 2 is
				// kept, and a later type 2 replaces an earlier one. An IOException ends the loop
				// quietly and keeps whatever was already parsed.
				while (in.available() > 0)
				{
					int type = in.readShort();
					in.readUnsignedByte();
					byte[] data = in.readBytes();
					switch (type)
					{
						case 1:
							break;
						case 2:
							statistics = new SourceInfo(new ByteReader(data));
							break;
						default:
							break;
					}
				}
			}
			catch (IOException x) {}
		}
	}

	public SourceInfo getStatistics() {return statistics;}
	public Descriptor[] getSegments() {return segments;}
	public int getFlags() {return flags;}
	public long getStartTime() {return startTime;}
	public int getAgeMinutes()
	{
		// For example, a start 150000 ms ago yields 2, because integer division truncates.
		return startTime == 0L ? 0 : (int)((System.currentTimeMillis() - startTime) / 60000L);
	}
	public byte[] getHash() {return hash;}
	public long getDuration() {return duration;}
	public String getNormalizedName() {return normalizedName;}
	public String getRawName() {return rawName;}
	public long getOffset() {return offset;}
	
	public int getElapsedSeconds()
	{
		// Once the constructor has run, offset is an absolute timestamp, so this returns whole
		// seconds since that point.
		return offset == 0L ? 0 : (int)((System.currentTimeMillis() - offset) / 1000L);
	}
	
	public float getRating() {return rating;}
	
	public boolean isFlagged()
	{
		return flags != 0;
	}
		
	public Extensions getDetails() {return details;}
	public PacketFlags getLocation() {return location;}
	public long getDelta() {return delta;}
	/**
	 * Returns true if any bit of the given mask is set, so a multi-bit mask does not require all
	 * of its bits.
	 */
	public boolean hasFlag(int bit)
	{
		return (flags & bit) != 0;
	}
	
	public String toString() { return text + rawName + ""; }
	
	private SourceInfo statistics;
	private Descriptor[] segments;
	private Extensions details;
	private PacketFlags location;
	private String normalizedName;
	private String rawName;
	private int flags;
	private long startTime;
	private byte[] hash;
	private long duration;
	private long offset;
	private long delta;
	private float rating;
	
	public static final int FLAG_BIT_1 = 0x1;
	public static final int FLAG_BIT_2 = 0x2;
	public static final int FLAG_BIT_4 = 0x4;
	public static final int FLAG_BIT_8 = 0x8;
	public static final int FLAG_BIT_16 = 0x10;
	public static final int FLAG_BIT_32 = 0x20;
	public static final int FLAG_BIT_64 = 0x40;
	public static final int FLAG_BIT_128 = 0x80;
	public static final int FLAG_BIT_1024 = 0x400;
	
	// Undoes the XOR masking applied to the string constants.
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 35; break;
				case 1: key = 38; break;
				case 2: key = 111; break;
				case 3: key = 95; break;
				default: key = 112; break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
	
	private static final String text = decode("");
}
