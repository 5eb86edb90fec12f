/*
 * Turns markup events into calls on its owning RichContentTokenizer, using the owner's static
 * accessors. Before it changes the current run, it saves a clone of that run. An attribute sets
 * the run's URL and text, marks the attribute name active, and emits codes 305 and 101. A later
 * token equal to that active name emits only 101.
 */
package com.bravirel.jbuddy.richcontent;

import com.bravirel.markup.ContentListener;

class TokenHandler
extends ContentListener
{
	/** The owner instance */
	private final RichContentTokenizer owner;


	TokenHandler(RichContentTokenizer owner)
	{
		this.owner = owner;
	}


	@Override
	public void onToken(String token)
	{
		// A match means the token is the text that the last attribute already emitted.
		boolean wasPopped = token.equals(RichContentTokenizer.getActiveName(owner));
		if (wasPopped)
		{
			RichContentTokenizer.emit(owner, 101);
		}
		else
		{
			RichContentTokenizer.saveRun(owner, (TextRun)RichContentTokenizer.getRun(owner).clone());
			RichContentTokenizer.getRun(owner).setText(token);
			// When the owner's open name is not empty, the active name and URL are cleared and 305
			// is emitted before the text.
			if (RichContentTokenizer.getOpenName(owner).length() != 0)
			{
				RichContentTokenizer.setActiveName(owner, "");
				RichContentTokenizer.getRun(owner).setUrl("");
				RichContentTokenizer.emit(owner, 305);
			}
			RichContentTokenizer.emit(owner, 101);
		}
	}


	@Override
	public void onTagAttribute(String attrName, String value)
	{
		RichContentTokenizer.saveRun(owner, (TextRun)RichContentTokenizer.getRun(owner).clone());
		RichContentTokenizer.getRun(owner).setUrl(attrName);
		RichContentTokenizer.getRun(owner).setText(value);
		RichContentTokenizer.setActiveName(owner, attrName);
		RichContentTokenizer.emit(owner, 305);
		RichContentTokenizer.emit(owner, 101);
	}

}
