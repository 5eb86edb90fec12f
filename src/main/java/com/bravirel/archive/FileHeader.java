package com.bravirel.archive;

import java.io.IOException;

/**
 * Record describing a file by a set of strings and numbers that are read from
 * and written to a packet stream.
 */
public class FileHeader extends ChannelRecord  {
    private static final String description;

    private String source;
    private boolean isConnectable;

    private String name;

    private int pages;
    private String path;
    private String label;
    private String owner;
    private String title;
    private String region;
    private String target;
    private String comment;
    private String extra;
    private int limit;
    private String key;

    static {
        char[] chars = "".toCharArray();

        for (int i = 0, len = chars.length; i < len; i++)
            switch (i % 5) {
            case 0:
                chars[i] ^= 0x14;
                break;
            case 1:
                chars[i] ^= 0x62;
                break;
            case 2:
                chars[i] ^= 0x1c;
                break;
            case 3:
                chars[i] ^= 0x63;
                break;
            default:
                chars[i] ^= 0x58;
            }
        description = (new String(chars)).intern();
    }

    public FileHeader() {
        super(null);
        key = extra = comment = target = path = label = title = owner = region = source = name = "";
    }

    FileHeader(final ByteReader in) throws IOException {
        super(null);
        source = in.readShortLengthStringTerminated(true);
        title = in.readShortLengthStringTerminated(true);
        region = in.readShortLengthStringTerminated(true);
        path = in.readShortLengthStringTerminated(true);
        label = in.readShortLengthStringTerminated(true);
        comment = in.readShortLengthStringTerminated(true);
        target = in.readShortLengthStringTerminated(true);
        owner = in.readShortLengthStringTerminated(true);
        extra = in.readShortLengthStringTerminated(true);
        name = in.readShortLengthStringTerminated(true);
        key = in.readShortLengthStringTerminated(true);
        pages = in.readShort();
        limit = in.readByte();
        isConnectable = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getPages() {
        return pages;
    }

    public String getPath() {
        return path;
    }
    
    public String getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }
    
    public String getRegion() {
        return region;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public boolean isConnectable() {
        return isConnectable;
    }

    public String getComment() {
        return comment;
    }

    public String getExtra() {
        return extra;
    }

    public  int getLimit() {
        return limit;
    }

    public String getKey() {
        return key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setEnabled(boolean isConnectable) {
        this.isConnectable = isConnectable;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String toString() {
        return description;
    }

    void writeTo(final PacketWriter out) {
        out.writeShortLengthStringTerminated(source, true);
        out.writeShortLengthStringTerminated(title, true);
        out.writeShortLengthStringTerminated(region, true);
        out.writeShortLengthStringTerminated(path, true);
        out.writeShortLengthStringTerminated(label, true);
        out.writeShortLengthStringTerminated(comment, true);
        out.writeShortLengthStringTerminated(target, true);
        out.writeShortLengthStringTerminated(owner, true);
        out.writeShortLengthStringTerminated(extra, true);
        out.writeShortLengthStringTerminated(name, true);
        out.writeShortLengthStringTerminated(key, true);
        out.writeShort(pages);
        out.writeByte(limit);
        out.writeByte(isConnectable ? 1 : 0);
    }
}
