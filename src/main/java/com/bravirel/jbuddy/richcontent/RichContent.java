/*
 * Builds styled text as an ordered list of TextRun objects, each holding its text and attributes
 * such as colors, font, size, URL and style bits. The setters change only the pending currentRun,
 * and append(String) commits it, so attributes must be set before the text they apply to. Each
 * setter returns this, so calls can be chained. parseXml and toXml hand the object to XmlReader
 * and XmlWriter, and StyleSnapshot reads currentRun to save and restore the pending attributes.
 * Every public method is synchronized on the instance.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.Serializable;
import java.io.StringReader;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final public class RichContent implements Serializable {

    /**
     * Committed runs, in display order.
     */
    private LinkedList runs = new LinkedList();
    /**
     * Attributes for the next appended text; once committed it becomes a list element, and a clone
     * takes its place.
     */
    private TextRun currentRun = new TextRun();

    public synchronized RichContent setColor( int color ) {
        currentRun.setColor(color);
        return this;
    }

    public synchronized RichContent setBackgroundColor(int backgroundColor ){
        currentRun.setBackgroundColor( backgroundColor );
        return this;
    }

    public synchronized RichContent setFont( String font ) {
        currentRun.setFontName( font );
        return this;
    }

    public synchronized RichContent setFontSize( int size ) {
        currentRun.setFontSize( size );
        return this;
    }

    public synchronized RichContent setUrl( String url ) {
        currentRun.setUrl( url );
        return this;
    }

    public synchronized RichContent setBold( boolean boldState ) {
        currentRun.setBold( boldState );
        return this;
    }

    public synchronized RichContent setItalic( boolean italicState ) {
        currentRun.setItalic(italicState);
        return this;
    }

    public synchronized RichContent setStrikeThrough( boolean lineState ) {
        currentRun.setStrikeThrough( lineState );
        return this;
    }

    public synchronized RichContent setSubscript( boolean subScriptState ) {
        currentRun.setSubscript( subScriptState );
        return this;
    }

    public synchronized RichContent setSuperscript( boolean superScriptState ) {
        currentRun.setSuperscript( superScriptState );
        return this;
    }

    public synchronized RichContent setUnderline( boolean underLineState ) {
        currentRun.setUnderline( underLineState );
        return this;
    }

    /**
     * Clones each run of the other content, so the two objects never share runs, and adds the
     * clones unmerged. Unset attributes are filled from currentRun: -1 for colors and size, empty
     * font or URL. For example, a run with color -1 appended while currentRun has color 0xFF0000
     * is stored red. Style bits set in currentRun are added to the run's own bits.
     */
    public synchronized RichContent append( RichContent content ) {
        if ( content == null )
            return this;
        Iterator i = content.getRuns().iterator();
        while ( i.hasNext() ) {
            TextRun run = (TextRun)((TextRun) i.next()).clone();
            if ( run.color == -1 )
                run.color = currentRun.color;
            if ( run.backgroundColor == -1 )
                run.backgroundColor = currentRun.backgroundColor;
            if ( run.font.length() == 0 )
                run.font = currentRun.font;
            if ( run.fontSize == -1 )
                run.fontSize = currentRun.fontSize;
            if ( run.url.length() == 0 )
                run.url = currentRun.url;
            BitSet styles = currentRun.styles;
            int n = styles.nextSetBit( 0 );
            while ( n != -1 ) {
                if ( !run.styles.get( n ) )
                    run.styles.set( n, true );
                n = styles.nextSetBit( n + 1 );
            }
            runs.add( run );
        }
        return this;
    }

    public synchronized RichContent append( String text ) {
        if ( text == null )
            return this;
        int length = text.length();
        if ( length == 0 )
            return this;
        // For the first text, the pending run itself becomes the list's first element.
        boolean isFirst = runs.isEmpty();
        if ( isFirst ) {
            currentRun.setKind( 101 );
            currentRun.setText( text );
            runs.add( currentRun );
        }
        else {
            TextRun last = (TextRun)runs.getLast();
            // If the text matches the last run's style, it is joined onto that run instead of
            // making a new one, and currentRun is left uncloned.
            if ( currentRun.getKind() == 101 && last.hasSameStyle( currentRun ) ) {
                last.setText( last.getText() + text );
                return this;
            }
            else {
                currentRun.setKind( 101 );
                currentRun.setText( text );
                runs.add( currentRun );
            }
        }
        // Without this clone, later setter calls would change the run just added to the list.
        currentRun = (TextRun) currentRun.clone();
        return this;
    }

    /**
     * Counts only committed text; text not yet appended through currentRun adds nothing.
     */
    public synchronized int length() {
        int totalLength = 0;
        Iterator i = runs.iterator();
        while ( i.hasNext() ) {
            totalLength += ((TextRun) i.next()).text.length();
        }
        return totalLength;
    }

    public synchronized boolean isEmpty() {
        return runs.isEmpty();
    }

    /**
     * Runs and pending attributes are reset first, so a null argument leaves empty content with
     * default attributes.
     */
    public synchronized void parseXml( final String xml ) throws Exception {
        clear();
        resetAttributes();
        if ( xml != null ) {
            try {
                XmlReader.getInstance().read( this, new StringReader( xml ) );
            }
            catch ( NoClassDefFoundError err ) {
                throw new Exception( errorMessage );
            }
        }
    }

    public synchronized String toXml() {
        return XmlWriter.getInstance().write( this );
    }

    public synchronized RichContent resetAttributes() {
        currentRun.resetAttributes();
        return this;
    }

    public synchronized RichContent clear() {
        runs.clear();
        return this;
    }

    /**
     * Copies each run and the pending run, so changes to the copy never reach this object.
     */
    public synchronized Object clone() {
        RichContent content = new RichContent();
        for ( Iterator i = runs.iterator(); i.hasNext(); )
            content.runs.add( ((TextRun) i.next()).clone() );
        content.currentRun = (TextRun) currentRun.clone();
        return content;
    }

    /**
     * Only committed runs are compared; pending attributes in currentRun are ignored.
     */
    public synchronized boolean equals( Object other ) {
        if ( !( other instanceof RichContent ) )
            return false;
        RichContent content = ( RichContent )other;
        return runs.equals( content.runs );
    }

    public synchronized String toString() {
        return new RichContentWriter().render( this );
    }

    /**
     * Returns the live pending run, not a copy.
     */
    synchronized TextRun getCurrentRun() {
        return currentRun;
    }

    /**
     * Read-only view that still reflects later appends.
     */
    synchronized List getRuns() {
        return Collections.unmodifiableList( runs );
    }

    /**
     * Message of the Exception thrown by parseXml, built once in the static block below.
     */
    private static final String errorMessage;

    static {
        String message = "";
        String decoded = "";
        int randomShift;
        // Each character is XOR-ed with one of five shift values, chosen by its index modulo 5,
        // and appended to the result.
        for ( int i = 0, len = message.length(); i<len; i++  ) {
            switch ( i % 5) {
                case 0: randomShift = 3; break;
                case 1: randomShift = 57; break;
                case 2: randomShift = 110; break;
                case 3: randomShift = 112; break;
                default: randomShift = 5;
            }
            char c = ( char )( message.charAt( i ) ^ randomShift );
            decoded = decoded + c;
        }
        errorMessage = decoded.intern();
    }
 
}
