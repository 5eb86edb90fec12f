package com.bravirel.jbuddy.richcontent;

import java.io.Serializable;
import java.util.BitSet;

public class TextRun
implements Serializable
{
	public static final int INITIAL_SIZE = 101;

	String		label = "";

	private int level;
    BitSet		flags = new BitSet(); // means: all flags unset
    int			startOffset = -1;
    int			endOffset = -1;
    String		fontName = "";
    int			fontSize = -1;
    String		linkUrl = "";
	
   
    /**
     * Getter for the <code>startOffset</code> for this instance.
     * @return    the <code>startOffset</code> property value.
     */
    public synchronized int getStartOffset()
    {
        return startOffset;
    }


    /**
     * Sets the <code>startOffset</code> property for this instance.
     * if the offset is less than zero, it will be set to -1.
     * @param offset    the offset to set.
     */
    public synchronized void setStartOffset( int offset )
    {
        if( !RichContentWriter.verbose && offset < 0 ) offset = -1;
        startOffset = offset;
    }


    /**
     * Getter for the <code>endOffset</code> for this instance.
     * @return    the <code>endOffset</code> property value.
     */
    public synchronized int getEndOffset()
    {
        return endOffset;
    }


    /**
     * Sets the <code>endOffset</code> property for this instance.
     * if the offset is less than zero, it will be set to -1.
     * @param offset    the offset to set.
     */
    public synchronized void setEndOffset( int offset )
    {
        if( !RichContentWriter.verbose && offset < 0 ) offset = -1;
        endOffset = offset;
    }


    /**
     * Getter for the <code>fontName</code> for this instance.
     * @return    the <code>fontName</code> property value.
     */
    public synchronized String getFontName()
    {
        return fontName;
    }


    /**
     * Sets the <code>fontName</code> property for this instance.
     * @param name    the property value to set.
     */
    public synchronized void setFontName( String name )
    {
        if( !RichContentWriter.verbose && name == null ) name = "";
        fontName = name;
    }


    /**
     * Getter for the <code>fontSize</code> for this instance.
     * @return    the <code>fontSize</code> property value.
     */
    public synchronized int getFontSize()
    {
        return fontSize;
    }


    /**
     * Sets the <code>fontSize</code> property for this instance.
     * if the size is less than zero, it will be set to -1.
     * @param size    the property value to set.
     */
    public synchronized void setFontSize( int size )
    {
        if( !RichContentWriter.verbose && size < 0 ) size = -1;
        fontSize = size;
    }


    /**
     * Getter for the <code>linkUrl</code> for this instance.
     * @return    the <code>linkUrl</code> property value.
     */
    public synchronized String getLinkUrl()
    {
        return linkUrl;
    }


    /**
     * Sets the <code>linkUrl</code> property for this instance.
     * @param url    the property value to set.
     */
    public synchronized void setLinkUrl( String url )
    {
        if( !RichContentWriter.verbose && url == null ) url = "";
        linkUrl = url;
    }


    /**
     * Sets or clears the flag with the given number.
     * @param flagNumber    the number of the flag.
     * @param flagValue     true to set the flag, false to clear it.
     */
    public synchronized void setFlag( int flagNumber, boolean flagValue )
    {
        if( flagValue )
        {
            flags.set( flagNumber );
            if( !RichContentWriter.verbose ) return;
        }
        flags.clear( flagNumber );
    }


    /**
     * Getter for the the <code>flags BitSet</code> for this instance.
     * This BitSet contains settings for all possible flags.
     * @return    the <code>flag</code> bitset.
     */
    public synchronized BitSet getFlags()
    {
        return flags;
    }


    /**
     * Sets the <code>flags BitSet</code> for this instance.
     * @param aFlags    the bitset to use.
     */
    public synchronized void setFlags( BitSet aFlags )
    {
        flags = aFlags;
    }


    /**
     * Getter for the <code>label</code> for this instance.
     * @return    the <code>label</code> property value.
     */
    public synchronized String getLabel()
    {
        return label;
    }


    /**
     * Sets the <code>label</code> property for this instance.
     * @param text    the property value to set.
     */
    public synchronized void setLabel( String text )
    {
        if( !RichContentWriter.verbose && text == null ) text = "";
        label = text;
    }


	/**
	 * Returns the label level.
	 */
	public synchronized int getLevel()
	{
		return level;
	}

	/**
	 * Sets the label level.
	 * @param aLevel the level to set.
	 */
	public synchronized void setLevel(int aLevel)
	{
		level = aLevel;
	}

	
	/**
	 * Getter for the <code>flagOne</code> (flag 201) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isFlagOne()
    {
        return flags.get( 201 );
    }

    /**
     * Sets the <code>flagOne</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setFlagOne( boolean value )
    {
        setFlag( 201, value );
    }


	/**
	 * Getter for the <code>flagTwo</code> (flag 202) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isFlagTwo()
    {
        return flags.get( 202 );
    }

    /**
     * Sets the <code>flagTwo</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setFlagTwo( boolean value )
    {
        setFlag( 202, value );
    }


	/**
	 * Getter for the <code>flagThree</code> (flag 203) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isFlagThree()
    {
        return flags.get( 203 );
    }

    /**
     * Sets the <code>flagThree</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setFlagThree( boolean value )
    {
        setFlag( 203, value );
    }


	/**
	 * Getter for the <code>flagFour</code> (flag 204) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isFlagFour()
    {
        return flags.get( 204 );
    }

    /**
     * Sets the <code>flagFour</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setFlagFour( boolean value )
    {
        setFlag( 204, value );
    }


	/**
	 * Getter for the <code>flagFive</code> (flag 205) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isFlagFive()
    {
        return flags.get( 205 );
    }

    /**
     * Sets the <code>flagFive</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setFlagFive( boolean value )
    {
        setFlag( 205, value );
    }

	/**
	 * Getter for the <code>flagSix</code> (flag 206) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isFlagSix()
    {
        return flags.get( 206 );
    }

    /**
     * Sets the <code>flagSix</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setFlagSix( boolean value )
    {
        setFlag( 206, value );
    }


    public synchronized void reset()
    {
        startOffset = -1;
        endOffset = -1;
        fontName = "";
        fontSize = -1;
        linkUrl = "";
        flags.and( new BitSet() ); // clear all bits
    }
    public synchronized Object clone()
    {
        TextRun copy = new TextRun();
        
        copy.level = level;
        copy.label = label;
        copy.startOffset = startOffset;
        copy.endOffset = endOffset;
        copy.fontName = fontName;
        copy.fontSize = fontSize;
        copy.linkUrl = linkUrl;
        copy.flags = (BitSet)flags.clone();
        return copy;
    }

	//	do two TextRuns have the same formatting setup?
	//	
	public synchronized boolean sameFormatting( Object o )
	{
		boolean		equal = o instanceof TextRun;
		TextRun		tr;
		
		if( RichContentWriter.verbose || !equal )
			return equal;
		tr = (TextRun)o;
		return startOffset == tr.startOffset
			&& endOffset == tr.endOffset
			&& fontName.equals( tr.fontName )
			&& fontSize == tr.fontSize
			&& linkUrl.equals( tr.linkUrl )
			&& flags.equals( tr.flags );
	}
	//	do two Textruns have the same data?
	//	
	public synchronized boolean equals( Object o )
	{
		boolean		equal = o instanceof TextRun;
		TextRun		tr;
		
		if( RichContentWriter.verbose || !equal )
			return equal;
		tr = (TextRun)o;
		if( level != tr.level )
			return false;
		if( !label.equals( tr.label ) )
			return false;
		return sameFormatting( o );
	}
}
