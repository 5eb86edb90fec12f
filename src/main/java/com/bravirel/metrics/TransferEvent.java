package com.bravirel.metrics;

/** A file of a transfer began or ended, or the transfer's connection was lost. */
public class TransferEvent
{
    public static final int STARTED = 0, ENDED = 1, LOST = 2;

    private final int kind;
    private final Exception exception;

    TransferEvent(int kind, Exception exception)
    {
        this.kind = kind;
        this.exception = exception;
    }

    public int getKind()
    {
        return kind;
    }

    /** @return why the connection was lost */
    public Exception getException()
    {
        return exception;
    }
}
