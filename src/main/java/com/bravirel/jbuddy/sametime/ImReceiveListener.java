/*
 * Handles each newly received IM: it logs the event, registers the Im with the controller, and
 * attaches the controller's shared Im listener so later traffic on that conversation reaches the
 * controller.
 */
package com.bravirel.jbuddy.sametime;

import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImServiceListener;

public class ImReceiveListener implements ImServiceListener
{

	private final ImController controller;

	protected ImReceiveListener(ImController controller)
	{
		this.controller = controller;
	}

	public void imReceived(ImEvent event)
	{
		// The log line is the stored prefix followed by the event's string form.
		ImController.getLogger(controller).log((new StringBuilder(String.valueOf(logPrefix))).append(event).append("").toString());
		Im im = event.getIm();
		ImController.addIm(controller, im);
		// Every received Im gets the same listener instance taken from the controller.
		im.addImListener(ImController.getImListener(controller));
	}
	private static final String logPrefix;

	// XOR-decodes the stored text
	static
	{
		char chars[] = "".toCharArray();
		int i = 0;
		// Guard needed because the do-while body would otherwise index position 0 of an empty
		// array.
		if(chars.length > 0)
		do
		{
			int key;
			// Key repeats every five characters; index 6 uses the case 1 key, 31.
			switch(i % 5)
			{
			case 0:
				key = 35;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 97;
				break;
			case 3:
				key = 108;
				break;
			default:
				key = 26;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		while(i < chars.length);
		logPrefix = new String(chars).intern();
	}

}
