package com.bravirel.sip.stack;

/** A participant joined or left a conference; a NOTIFY within a leg carries it as "joined name" or "left name". */
public class DialogEvent
{
    public static final String JOINED = "joined", LEFT = "left";

    private final String kind;
    private final String participant;

    public DialogEvent(String kind, String participant)
    {
        this.kind = kind;
        this.participant = participant;
    }

    static DialogEvent parse(String text)
    {
        int space = text.indexOf(' ');
        return space < 0 ? null : new DialogEvent(text.substring(0, space), text.substring(space + 1));
    }

    public String getKind()
    {
        return kind;
    }

    public String getParticipant()
    {
        return participant;
    }

    public String toString()
    {
        return kind + " " + participant;
    }
}
