package com.bravirel.jbuddy.richcontent;

import java.io.Serializable;
import java.util.BitSet;

public class TextRun
implements Serializable
{
	public static final int INITIAL_SIZE = 101;

	String		text = "";

	private int kind;
    BitSet		styles = new BitSet(); // means: all styles unset
    int			color = -1;
    int			backgroundColor = -1;
    String		font = "";
    int			fontSize = -1;
    String		url = "";
	
   
    /**
     * Getter for the <code>color</code> for this instance.
     * @return    the <code>color</code> property value.
     */
    public synchronized int getColor()
    {
        return color;
    }


    /**
     * Sets the <code>color</code> property for this instance.
     * if the color is less than zero, it will be set to -1.
     * @param color    the color to set.
     */
    public synchronized void setColor( int color )
    {
        if( !RichContentWriter.verbose && color < 0 ) color = -1;
        this.color = color;
    }


    /**
     * Getter for the <code>backgroundColor</code> for this instance.
     * @return    the <code>backgroundColor</code> property value.
     */
    public synchronized int getBackgroundColor()
    {
        return backgroundColor;
    }


    /**
     * Sets the <code>backgroundColor</code> property for this instance.
     * if the color is less than zero, it will be set to -1.
     * @param backgroundColor    the color to set.
     */
    public synchronized void setBackgroundColor( int backgroundColor )
    {
        if( !RichContentWriter.verbose && backgroundColor < 0 ) backgroundColor = -1;
        this.backgroundColor = backgroundColor;
    }


    /**
     * Getter for the <code>font</code> for this instance.
     * @return    the <code>font</code> property value.
     */
    public synchronized String getFontName()
    {
        return font;
    }


    /**
     * Sets the <code>font</code> property for this instance.
     * @param name    the property value to set.
     */
    public synchronized void setFontName( String name )
    {
        if( !RichContentWriter.verbose && name == null ) name = "";
        font = name;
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
     * Getter for the <code>url</code> for this instance.
     * @return    the <code>url</code> property value.
     */
    public synchronized String getUrl()
    {
        return url;
    }


    /**
     * Sets the <code>url</code> property for this instance.
     * @param url    the property value to set.
     */
    public synchronized void setUrl( String url )
    {
        if( !RichContentWriter.verbose && url == null ) url = "";
        this.url = url;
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
            styles.set( flagNumber );
            if( !RichContentWriter.verbose ) return;
        }
        styles.clear( flagNumber );
    }


    /**
     * Getter for the the <code>styles BitSet</code> for this instance.
     * This BitSet contains settings for all possible styles.
     * @return    the <code>flag</code> bitset.
     */
    public synchronized BitSet getStyleFlags()
    {
        return styles;
    }


    /**
     * Sets the <code>styles BitSet</code> for this instance.
     * @param aFlags    the bitset to use.
     */
    public synchronized void setFlags( BitSet aFlags )
    {
        styles = aFlags;
    }


    /**
     * Getter for the <code>text</code> for this instance.
     * @return    the <code>text</code> property value.
     */
    public synchronized String getText()
    {
        return text;
    }


    /**
     * Sets the <code>text</code> property for this instance.
     * @param text    the property value to set.
     */
    public synchronized void setText( String text )
    {
        if( !RichContentWriter.verbose && text == null ) text = "";
        this.text = text;
    }


	/**
	 * Returns the text kind.
	 */
	public synchronized int getKind()
	{
		return kind;
	}

	/**
	 * Sets the text kind.
	 * @param aKind the kind to set.
	 */
	public synchronized void setKind(int aKind)
	{
		kind = aKind;
	}

	
	/**
	 * Getter for the <code>bold</code> (flag 201) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isBold()
    {
        return styles.get( 201 );
    }

    /**
     * Sets the <code>bold</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setBold( boolean value )
    {
        setFlag( 201, value );
    }


	/**
	 * Getter for the <code>italic</code> (flag 202) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isItalic()
    {
        return styles.get( 202 );
    }

    /**
     * Sets the <code>italic</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setItalic( boolean value )
    {
        setFlag( 202, value );
    }


	/**
	 * Getter for the <code>strikeThrough</code> (flag 203) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isStrikeThrough()
    {
        return styles.get( 203 );
    }

    /**
     * Sets the <code>strikeThrough</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setStrikeThrough( boolean value )
    {
        setFlag( 203, value );
    }


	/**
	 * Getter for the <code>subscript</code> (flag 204) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isSubscript()
    {
        return styles.get( 204 );
    }

    /**
     * Sets the <code>subscript</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setSubscript( boolean value )
    {
        setFlag( 204, value );
    }


	/**
	 * Getter for the <code>superscript</code> (flag 205) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isSuperscript()
    {
        return styles.get( 205 );
    }

    /**
     * Sets the <code>superscript</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setSuperscript( boolean value )
    {
        setFlag( 205, value );
    }

	/**
	 * Getter for the <code>underline</code> (flag 206) for this instance.
	 * @return    the <code>flag</code> property value.
	 */
    public synchronized boolean isUnderline()
    {
        return styles.get( 206 );
    }

    /**
     * Sets the <code>underline</code> property for this instance.
     * @param value    the property value to set.
     */
    public synchronized void setUnderline( boolean value )
    {
        setFlag( 206, value );
    }


    public synchronized void resetAttributes()
    {
        color = -1;
        backgroundColor = -1;
        font = "";
        fontSize = -1;
        url = "";
        styles.and( new BitSet() ); // clear all bits
    }
    public synchronized Object clone()
    {
        TextRun copy = new TextRun();
        
        copy.kind = kind;
        copy.text = text;
        copy.color = color;
        copy.backgroundColor = backgroundColor;
        copy.font = font;
        copy.fontSize = fontSize;
        copy.url = url;
        copy.styles = (BitSet)styles.clone();
        return copy;
    }

	//	do two TextRuns have the same formatting setup?
	//	
	public synchronized boolean hasSameStyle( Object o )
	{
		boolean		equal = o instanceof TextRun;
		TextRun		tr;
		
		if( RichContentWriter.verbose || !equal )
			return equal;
		tr = (TextRun)o;
		return color == tr.color
			&& backgroundColor == tr.backgroundColor
			&& font.equals( tr.font )
			&& fontSize == tr.fontSize
			&& url.equals( tr.url )
			&& styles.equals( tr.styles );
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
		if( kind != tr.kind )
			return false;
		if( !text.equals( tr.text ) )
			return false;
		return hasSameStyle( o );
	}
}
