package com.bravirel.metrics;

/** The other end of a transfer, by its name, user@host:port. */
public class TransferPeer
{
    private final String name;

    TransferPeer(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
