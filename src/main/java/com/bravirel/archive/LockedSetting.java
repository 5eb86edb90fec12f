package com.bravirel.archive;

import com.bravirel.net.Utils;

/**
 * A setting whose value can only be replaced by one that
 * {@link Utils#normalize(String)} maps to the same result as the initial
 * value. Access is synchronized on the owning session.
 */
public abstract class LockedSetting extends BaseRecordProperty {
    private static final String lockError;


    final Session owner;
    protected final Object lock;
    private String cached;
    static {
        String decoded;
        decoded = "";
        
        char[] chars = decoded.toCharArray();

        for (int i = 0, len = chars.length; i < len; i++)
            switch (i % 5) {
            case 0:
                chars[i] ^= 0x18;
                break;
            case 1:
                chars[i] ^= 0x5F;
                break;
            case 2:
                chars[i] ^= 0x64;
                break;
            case 3:
                chars[i] ^= 0x4E;
                break;
            default:
                chars[i] ^= 0x64;
            }

        decoded = (new String(chars)).intern();

        lockError = decoded;
    }
    protected LockedSetting(Session conn, BaseRecordProperty next) {
        super(next);
        this.owner = conn;
        this.lock = conn;
        this.cached = Utils.normalize(getStoredValue());
    }

    protected LockedSetting(final Session conn, final String name, final int groupId,
            final int itemId, final int type) {
        super(name, groupId, itemId, type);
        this.owner = conn;
        this.lock = conn;
        this.cached = Utils.normalize(getStoredValue());
    }

    public String getValue() {
        synchronized (owner) {
            return getStoredValue();
        }
    }

    public String getCached() {
        return cached;
    }

    public void setValue(final String newValue) {
        synchronized (owner) {
            if (!cached.equals(Utils.normalize(newValue)))
                throw new IllegalArgumentException(lockError);
            setStoredValue(newValue);
        }
    }
}
