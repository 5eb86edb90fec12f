package com.bravirel.jbuddy.msn;

import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.ContentParser;
import com.bravirel.jbuddy.richcontent.StateWriter;

/**
 * A chat message that utilizes a text style.
 * 
 * @see TextStyle
 */
public class MsnStyledMessage extends ChatMessage implements Styleable {
	/**
	 * The style object used.
	 */
	private TextStyle style;
	
	/**
	 * Creates a new text-styled message instance.
	 */
	public MsnStyledMessage() {
		super();
		this.style = new TextStyle();
	}
	
	/**
	 * @see com.bravirel.jbuddy.msn.Styleable#getStyle()
	 */
	public TextStyle getStyle() {
		return style;
	}
	
	/**
	 * @see com.bravirel.jbuddy.msn.Styleable#setStyle(com.bravirel.jbuddy.msn.TextStyle)
	 */
	public void setStyle(TextStyle style) {
		this.style = style;
	}
	
	/**
	 * Writes this message through the shared StateWriter and appends the
	 * resulting state to the style.
	 */
	public synchronized void appendStyle()  throws Exception  {
		StateWriter sw = StateWriter.getInstance();
		synchronized (sw) {
			writeTo(sw);
			
			// append the TextStyle state:
			style.appendState(sw.getState());
		}
	}

	/**
	 * Attempts to interpret a {@link TextStyle} object for this object.
	 * 
	 * @see com.bravirel.jbuddy.ChatMessage#parseEntry(ContentParser)
	 */
	public synchronized void parseEntry(ContentParser parser)
			throws Exception {

		// set the default parse.
		super.parseEntry(parser);
		
		// if no style, leave.
		if (style == null)
			return;
		
		// apply the styles from the text style object:
		RichContent rc = this.getRichContent();
		rc.setBold(style.isBold());
		rc.setItalic(style.isItalic());
		rc.setStrikeThrough(style.isStrikeThrough());
		rc.setUnderline(style.isUnderline());
		rc.setColor(style.getColor() & 0x00FFFFFF);
		rc.setFont(style.getFont());
	}
	
	private static final long serialVersionUID = 1;


}
