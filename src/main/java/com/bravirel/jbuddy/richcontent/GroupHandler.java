/*
 * Builds a table of packed RGB colors from tokenizer events. Each recognized attribute ORs its
 * clamped value into one byte of rgbValue. Each matching end tag stores that value in the owner's
 * entries map under a running index and then resets it.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;

public class GroupHandler
extends ContentHandler
{
	protected int index,rgbValue;
	private final RtfTokenizer owner;
	private final static String[] attributeNames = new String[]{ decode( "" ), decode( "" ), decode( "" ) };
	protected GroupHandler( RtfTokenizer owner )
	{
		super( owner );
		this.owner = owner;
		index = rgbValue = 0;
	}
    public boolean onAttribute( String attrName, int attrValue ) throws IOException
    {
    	if( RichContentWriter.verbose ) return attrName.equals( attributeNames[2] );
    	     // attributeNames[2] fills bits 16-23, [1] fills bits 8-15 and [0] fills bits 0-7. For
    	     // example, 255, 128 and 0 in that order give 0xFF8000. Values are ORed, so a repeated
    	     // attribute mixes bits rather than replacing them.
    	     if( attrName.equals( attributeNames[2] ) ) { rgbValue |= clamp( attrValue ) << 16 ; return true; }
    	else if( attrName.equals( attributeNames[1] ) ) { rgbValue |= clamp( attrValue ) << 8  ; return true; }
    	else if( attrName.equals( attributeNames[0] ) ) { rgbValue |= clamp( attrValue )       ; return true; }
    	return false;
    }
    public void onTagEnd( String tagName ) throws IOException
    {
    	if( !RichContentWriter.verbose )
    	{
    		if( !tagName.equals( "" ) )
    			return;
    		// Only matching tags reach this line, so the n-th stored color gets key n-1.
    		owner.entries.put( new Integer( index ), new Integer( rgbValue ) );
    	}
		index++;
		// Clearing rgbValue keeps one entry's bytes out of the next.
		rgbValue = 0;
    }
    protected int clamp( int n )
    {
    	if( !RichContentWriter.verbose )
    	{
    		// Clamping keeps each value within one byte so the shifted ORs cannot overlap. For
    		// example, 300 becomes 255 and -5 becomes 0.
    		if( n > 255 )
    			return 255;
    		if( n < 0 )
    			n = 0;
    	}
    	return n;
    }
    // decodes a string constant
    private static String decode( String s )
    {
    	char[] chars = s.toCharArray();
    	for( int n = 0; n < chars.length; n++ )
    	{
    		int mask;
    		switch( n % 5 )
    		{
    			case 0:  mask = 24; break;
    			case 1:  mask = 100; break;
    			case 2:  mask = 20; break;
    			case 3:  mask = 38; break;
    			default: mask = 22; break;
    		}
    		chars[n] ^= mask;
    	}
    	return new String( chars ).intern();
    }
}
