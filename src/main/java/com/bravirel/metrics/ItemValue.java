package com.bravirel.metrics;

/** An item of a container: a key with its value; equal items have both equal. */
class ItemValue
{
    final String key;
    final String value;

    ItemValue(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public boolean equals(Object o)
    {
        return o instanceof ItemValue && key.equals(((ItemValue)o).key) && value.equals(((ItemValue)o).value);
    }

    public int hashCode()
    {
        return key.hashCode() * 31 + value.hashCode();
    }

    public String toString()
    {
        return key + "=" + value;
    }
}
