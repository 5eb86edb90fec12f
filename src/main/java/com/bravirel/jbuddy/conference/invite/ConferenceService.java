/*
 * Serves conferences for one host: creates ConferenceChat instances, produces unused room ids,
 * normalizes user-given names, and starts one ReaderThread for each incoming channel. Generated
 * and normalized names share a prefix built once in the static initializer. Static package helpers
 * expose the client and invitation events to other classes in the package.
 */
package com.bravirel.jbuddy.conference.invite;

import com.bravirel.archive.client.Channel;
import com.bravirel.archive.ByteReader;
import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.conference.ConferenceBase;
import com.bravirel.jbuddy.conference.IConference;

import java.io.IOException;
import java.util.Random;

public class ConferenceService extends ConferenceBase
{
    /**
     * Used only by generateId, which is static synchronized, so draws happen under the class lock.
     */
    private static Random random    = new Random();
    // prefix for generated and sanitized names
    private static final String prefix;
    
    /**
     * Builds the prefix once at class load with the same per-position XOR pattern, using its own
     * five-key cycle.
     */
    static
    {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        
        if (length > 0)
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < length);
        
        prefix = new String(chars).intern();
    }
    
    protected static synchronized String generateId()
    {
        StringBuffer name = new StringBuffer(20);
        
        // Twenty draws; zeros are skipped until the first nonzero digit, so there are no leading
        // zeros. Draws 0,0,7,... give an 18-digit number starting with 7.
        for (int i = 0; i < 20; i++)
        {
            int digit = random.nextInt(10);
            
            if (digit > 0 || name.length() > 0)
            {
                name.append(Character.forDigit(digit, 10));
            }
        }
        
        return new StringBuffer().append(prefix).
                        append(name.toString()).
                        toString();
    }
    
    protected final Host host;
    
    public ConferenceService(Host host)
    {
        super(host);
        
        this.host = host;
    }
    
    protected synchronized String nextAvailableId()
    {
        String name;
        // Retries until hasConference reports the id unused; the id is only checked, not reserved.
        while (this.hasConference(name = generateId()))
        {
        }
        
        return name;
    }
    
    protected synchronized void onIncomingChannel(Channel channel) throws IOException
    {           
        // Each incoming channel gets its own reader thread over its input stream; the method
        // returns once the thread has started.
        ReaderThread readerThread = new ReaderThread(this, channel, 
                                        new ByteReader(channel.getInputStream()));
        readerThread.start();
    }
    
    public synchronized IConference conferenceFactory()
    {   
        return new ConferenceChat(this);
    }
    
    public String toId(String name)
    {
        return Invitation.encodeName(name);
    }

    
    public String sanitizeName(String s)
    {    
        // Letters are lowercased, digits are kept and anything else is dropped: "My Room #2"
        // becomes "myroom2".
        int n = s.length();
        StringBuffer sb = new StringBuffer(n);
        
        for (int i = 0; i < n; i++)
        {
            char c = s.charAt(i);
            
            if (Character.isLetter(c))
            {
                sb.append(Character.toLowerCase(c));
            }
            else if (Character.isDigit(c))
            {
                sb.append(c);    
            }
        }
        
        s = sb.toString();
        n = s.length();
        
        // A result that is empty or starts with a digit gets the prefix: "42 Street" becomes
        // prefix + "42street", and "" becomes just the prefix.
        if (n != 0 && Character.isLetter(s.charAt(0)))
        {
            return s;
        }
        else
        {
            return (new StringBuffer().append(prefix).append(s))
                                      .toString();
        }
    }
    
    static IClient clientOf(ConferenceService service)
    {
        return service.client;
    }
    
    static void invited(ConferenceService service, IConference conference, IBuddy inviter, String message)
    {
        service.fireInvitation(conference, inviter, message);
    }
}
