/*
 * Each run records this task's name as the value of a fixed item key in field 32000 of the shared
 * profile table, which also strips that key-value item from every other field. Nothing changes
 * when the table has no entry for field 32000 or already holds the item there.
 */
package com.bravirel.metrics;

class ScheduledTask implements Runnable
{
    /* encoded string constant */
    private static final String key = decode("");
  
  private static String decode(String data) {
    char[] from = data.toCharArray();
    for(int i = 0, len = from.length; len > i; i++) {
      int mask;
      switch (i % 5) {
        case 0: mask = 65; break;
        case 1: mask = 31; break;
        case 2: mask = 16; break;
        case 3: mask = 7; break;
        default: mask = 90; break;
      }
      from[i] = (char)(from[i] ^ mask);
    }
    return new String(from).intern();
  }        

    private final ProfileTable table;
    private final String name;
    private final SipSessionContext session;
    
    ScheduledTask(SipSessionContext session, ProfileTable table, String name)
    {
        this.session = session;
        this.table = table;
        this.name = name;                    
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        this.table.addItemWithValue(32000, key, name);
    }
}
