package com.bravirel.jbuddy.richcontent;

import com.bravirel.markup.StringUtil;
import java.io.IOException;
import java.util.Iterator;

public class RichContentWriter2
extends com.bravirel.jbuddy.richcontent.RichContentWriter
{
    //	static fields
    //	
    private static RichContentWriter2 instance;
    
    
    //	instance fields
    //	
    protected Settings                settings;
    private final static String        lineBreak;
    
    
    //	get an instance
    //	
    public synchronized static RichContentWriter2 getInstance()
    {
    	if( !RichContentWriter.verbose && instance == null )
    		instance = new RichContentWriter2();
    	return instance;
    }


    //	constructors
    //	
	private RichContentWriter2()
	{
		super();
	}
	
	
	//	get the settings
	//	
	public synchronized Settings getSettings()
	{
		return settings;
	}



	// reset writer to initial state
	protected void reset()
	{
		super.reset();
		settings = new Settings();
	}

    /**
     * Writes the labels of all runs of the content. The settings keep
     * only the values that all runs share.
     * @throws  IOException    if I/O error occurs
     */
    protected void writeAll()	throws IOException
    {
    	boolean		verbose = RichContentWriter.verbose;
    	boolean		sameFontName, sameStartOffset, sameFlagOne, sameFlagTwo,
    				sameFlagThree, sameFlagSix;
        Iterator iter = content.b().iterator();
        if( verbose )
        {
            // only the first label is written
            if( iter.hasNext() )
            {
                currentRun = (TextRun)iter.next();
                writeString( currentRun.getLabel() );
            }
            return;
        }
        if( iter.hasNext() )
        {	
            // the first run gives the starting settings
            currentRun = (TextRun)iter.next();
            writeString( currentRun.getLabel() );
            Settings.a( settings, currentRun.getFontName() );
            Settings.a( settings, currentRun.getStartOffset() );
            Settings.a( settings, currentRun.isFlagOne() );
            Settings.b( settings, currentRun.isFlagTwo() );
            Settings.c( settings, currentRun.isFlagThree() );
            Settings.d( settings, currentRun.isFlagSix() );
			sameFontName = sameStartOffset
                      = sameFlagOne
                      = sameFlagTwo
                      = sameFlagThree
                      = sameFlagSix = true;
            while( iter.hasNext() )
            {
                currentRun = (TextRun)iter.next();
                writeString( currentRun.getLabel() );
                if( sameFontName && !currentRun.getFontName().equals( Settings.a( settings ) ) )
                {
                    Settings.a( settings, "" );
                    sameFontName = false;
                }
                if( sameStartOffset && currentRun.getStartOffset() != Settings.b( settings ) )
                {
                    Settings.a( settings, -1 );
                    sameStartOffset = false;
				}
                if( sameFlagOne && currentRun.isFlagOne() != Settings.c( settings ) )
                { 
                    Settings.a( settings, false );
                    sameFlagOne = false;
				}
                if( sameFlagTwo && currentRun.isFlagTwo() != Settings.d( settings ) )
                {
                    Settings.b( settings, false );
                    sameFlagTwo = false;
				}
                if( sameFlagThree && currentRun.isFlagThree() != Settings.e( settings ) )
                {
                    Settings.c( settings, false );
                    sameFlagThree = false;
				}
                if( sameFlagSix && currentRun.isFlagSix() != Settings.f( settings ) )
                {
                    Settings.d( settings, false );
                    sameFlagSix = false;
				}
            }
        }
    }
    
    // writes the given string with all its line endings written as lineBreak
    protected void writeString( String string ) throws IOException
    {
    	string = StringUtil.a( string, lineBreak, "\n" );
    	string = StringUtil.a( string, "\r", "\n" );
    	string = StringUtil.a( string, "\n", lineBreak );
    	writer.write( string );
    }

	static
	{
	    char[] chars = "".toCharArray();
	    for( int n = 0; n < chars.length; n++ )
	    {
	        int mask;
	        switch( n % 5 )
	        {
	            case 0:  mask = 52; break;
	            case 1:  mask = 26; break;
	            case 2:  mask = 47; break;
	            case 3:  mask = 21; break;
	            default: mask = 11; break;
	        }
	        chars[n] ^= mask;
	    }
		lineBreak = ( new String( chars ) ).intern();
	}
}
