/*
 * Holds an ordered list of Frame items, decoded from a count-prefixed run of frames and encoded as
 * the count followed by each frame's own output.
 */
package com.bravirel.archive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SequenceElement extends ChannelRecord {

    private List items;

    public SequenceElement() {
        super(null);
        items = new ArrayList(5);
    }

    SequenceElement(ByteReader reader) throws IOException {
        super(null);
        // The leading byte is read and discarded before the count.
        reader.readByte();
        // The count is one unsigned byte, so a sequence read this way has 0 to 255 items; zero
        // leaves the list empty.
        int itemsCount = reader.readUnsignedByte();
        items = new ArrayList(itemsCount);

        while(itemsCount-- > 0)
        {
            Frame item = new Frame(reader);
            items.add(item);
        }
    }

    public List getItems() {
        // Callers get a read-only view; addItem is the only way to change the list.
        return Collections.unmodifiableList(items);
    }

    public void addItem(Frame item)
    {
        items.add(item);
    }

    public String toString() {
        return tag;
    }


    void encode(PacketWriter writer) {

        writer.writeByte(items.size());

        for(Iterator iter = items.iterator(); iter.hasNext();)
        {
            Frame item = (Frame)iter.next();
            item.write(writer);
        }
    }


    private final static String tag = "".intern();
}
