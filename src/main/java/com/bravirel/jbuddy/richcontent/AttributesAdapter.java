/*
 * Adapts SAX Attributes to the AttributeSource interface, looking values up by attribute name.
 */
package com.bravirel.jbuddy.richcontent;

import org.xml.sax.Attributes;

class AttributesAdapter implements AttributeSource {

    final Attributes attributes;
    
    AttributesAdapter(Attributes attributes) {
        this.attributes = attributes;
    }

    public String getAttribute(String name) {
        String value = attributes.getValue(name);
        String retVal = value;
        // Unless RichContentWriter.verbose is set, a missing attribute comes back as an empty
        // string rather than null.
        if(!RichContentWriter.verbose){
        if (value == null){
            retVal = "";
        }else{
            retVal = value;
        }
        }
        return retVal;
    }

}
