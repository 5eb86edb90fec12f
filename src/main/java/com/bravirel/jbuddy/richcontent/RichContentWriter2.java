/*
 * Writes the text of each content run and, in the same pass, reduces the runs' formatting to the
 * values they all share. getInstance lazily creates one shared writer. reset gives it a new
 * FormatState and is the only place settings is assigned. writeAll seeds settings from the first
 * run and clears each property once a later run differs, while writeString rewrites line endings
 * before output.
 */
package com.bravirel.jbuddy.richcontent;

import com.bravirel.net2.BuildFlags;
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
    protected FormatState             settings;
    private final static String        lineBreak;
    
    
    //	get an instance
    //	
    public synchronized static RichContentWriter2 getInstance()
    {
    	// Synchronized on the class, so concurrent first calls see the same check and create at
    	// most one writer.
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
	public synchronized FormatState getSettings()
	{
		return settings;
	}



	// reset writer to initial state
	protected void reset()
	{
		super.reset();
		// A new object is made each time, so a FormatState obtained earlier from getSettings keeps
		// its old values after a reset.
		settings = new FormatState();
	}

    /**
     * Writes the labels of all runs of the content. The settings keep
     * only the values that all runs share.
     * @throws  IOException    if I/O error occurs
     */
    protected void writeAll()	throws IOException
    {
    	boolean		verbose = RichContentWriter.verbose;
    	boolean		sameFontName, sameColor, sameBold, sameItalic,
    				sameStrike, sameUnderline;
        Iterator iter = content.getRuns().iterator();
        if( verbose )
        {
            // only the first label is written
            if( iter.hasNext() )
            {
                currentRun = (TextRun)iter.next();
                writeString( currentRun.getText() );
            }
            return;
        }
        if( iter.hasNext() )
        {	
            // the first run gives the starting settings
            currentRun = (TextRun)iter.next();
            // The first run seeds every tracked property; later runs can only clear them.
            writeString( currentRun.getText() );
            FormatState.setFontName( settings, currentRun.getFontName() );
            FormatState.setForeground( settings, currentRun.getColor() );
            FormatState.setBold( settings, currentRun.isBold() );
            FormatState.setItalic( settings, currentRun.isItalic() );
            FormatState.setStrikethrough( settings, currentRun.isStrikeThrough() );
            FormatState.setUnderline( settings, currentRun.isUnderline() );
			// Each flag stays true until a run differs. After that the property is not compared
			// again, so it stays cleared.
			sameFontName = sameColor
                      = sameBold
                      = sameItalic
                      = sameStrike
                      = sameUnderline = true;
            while( iter.hasNext() )
            {
                currentRun = (TextRun)iter.next();
                writeString( currentRun.getText() );
                // While the flag is set, settings still hold the first run's font. Fonts A, A, B
                // clear the name to empty at the third run; fonts A, A, A keep A.
                if( sameFontName && !currentRun.getFontName().equals( FormatState.getFontName( settings ) ) )
                {
                    FormatState.setFontName( settings, "" );
                    sameFontName = false;
                }
                if( sameColor && currentRun.getColor() != FormatState.getForeground( settings ) )
                {
                    // -1 stands for no shared color, the same value TextRun uses for an unset
                    // color.
                    FormatState.setForeground( settings, -1 );
                    sameColor = false;
				}
                if( sameBold && currentRun.isBold() != FormatState.isBold( settings ) )
                { 
                    // A mixed boolean style ends as false, so false means off in every run or
                    // mixed.
                    FormatState.setBold( settings, false );
                    sameBold = false;
				}
                if( sameItalic && currentRun.isItalic() != FormatState.isItalic( settings ) )
                {
                    FormatState.setItalic( settings, false );
                    sameItalic = false;
				}
                if( sameStrike && currentRun.isStrikeThrough() != FormatState.isStrikethrough( settings ) )
                {
                    FormatState.setStrikethrough( settings, false );
                    sameStrike = false;
				}
                if( sameUnderline && currentRun.isUnderline() != FormatState.isUnderline( settings ) )
                {
                    FormatState.setUnderline( settings, false );
                    sameUnderline = false;
				}
            }
        }
    }
    
    // writes the given string with all its line endings written as lineBreak
    protected void writeString( String string ) throws IOException
    {
    	// Folding lineBreak and lone \r to \n first means every line ending is \n before the last
    	// step, so an existing lineBreak is not expanded twice.
    	string = BuildFlags.replace( string, lineBreak, "\n" );
    	string = BuildFlags.replace( string, "\r", "\n" );
    	string = BuildFlags.replace( string, "\n", lineBreak );
    	writer.write( string );
    }

	static
	{
	    // lineBreak is built once at class load by XORing each char with a mask that cycles
	    // through five values by position.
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
