/*
 * Base callback set for a tokenizer: every hook does nothing and the tag and attribute hooks
 * return false, so subclasses override only the events they handle.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;

public class ContentHandler 
{
	
	private final RtfTokenizer owner;
	protected ContentHandler( RtfTokenizer owner )
	{
		this.owner = owner;
	}
    public void onChar( char ch ) throws IOException
    {
    }
    public boolean onTagStart( String tagName ) throws IOException
    {
        return false;
    }
    public boolean onAttribute( String attrName, int attrValue ) throws IOException
    {
        return false;
    }
    public void onTagEnd( String tagName ) throws IOException
    {
    }
}
