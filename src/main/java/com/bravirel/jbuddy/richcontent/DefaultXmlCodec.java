/*
 * Keeps one lazily created DefaultXmlCodec, a ContentParser, and returns it from every getInstance
 * call.
 */
package com.bravirel.jbuddy.richcontent;

public class DefaultXmlCodec extends ContentParser {

    /**
     * Synchronized, so threads calling this together for the first time still get one shared
     * instance.
     */
    public static synchronized DefaultXmlCodec getInstance() {
        if ( instance == null )
            instance = new DefaultXmlCodec();
        return instance;
    }

    private DefaultXmlCodec() {
    }

    private static DefaultXmlCodec instance;

}
