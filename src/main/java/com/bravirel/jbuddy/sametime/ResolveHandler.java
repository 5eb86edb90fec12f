/*
 * Receives the outcome of a name lookup and stores it in the BlockingValue supplied at
 * construction. A conflict stores the full candidate list, a single resolution stores a
 * one-element array, and a failure stores either an empty array or an IOException describing the
 * reason. Each callback sets the value once and does not return it.
 */
package com.bravirel.jbuddy.sametime;

import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.lookup.ResolveEvent;
import com.lotus.sametime.lookup.ResolveListener;
import com.bravirel.markup.BlockingValue;

import java.io.IOException;

public class ResolveHandler implements ResolveListener
{

	private BlockingValue result;
	private final ImController controller;

	public ResolveHandler(ImController controller, BlockingValue result)
	{
		this.controller = controller;
		this.result = result;
	}

	public void resolveConflict(ResolveEvent event)
	{
		STObject objects[] = event.getResolvedList();
		result.set(objects);
	}

	public void resolved(ResolveEvent event)
	{
		STObject objects[] = {
			event.getResolved()
		};
		result.set(objects);
	}

	/**
	 * In state 0 a NOT_FOUND reason stores a zero-length array and returns; any other reason falls
	 * through to store an IOException whose message is the stored prefix followed by
	 * ErrorFormatter's description of the reason.
	 */
	public void resolveFailed(ResolveEvent event)
	{
		int state = ImController.state;
		int reason = event.getReason();
		int count = event.getReason();
failed:
		{
			// a reason of NOT_FOUND yields an empty result instead of an error
			if(state == 0)
			{
				if(count != ResolveEvent.NOT_FOUND)
					break failed;
				count = 0;
			}
			STObject objects[] = new STObject[count];
			result.set(objects);
			if(state == 0)
				return;
		}
		String message = (new StringBuilder(String.valueOf(errorPrefix))).append(ErrorFormatter.describe(reason)).toString();
		IOException e = new IOException(message);
		result.set(e);
	}
	private static final String errorPrefix;

	// XOR-decodes the stored text
	static
	{
		char chars[] = "".toCharArray();
		int i = 0;
		// Guards the do-while so an empty array is never indexed.
		if(chars.length > 0)
		do
		{
			int key;
			// Key repeats every five characters; index 5 wraps to case 0 and uses key 73.
			switch(i % 5)
			{
			case 0:
				key = 73;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 14;
				break;
			case 3:
				key = 35;
				break;
			default:
				key = 48;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		while(i < chars.length);
		errorPrefix = new String(chars).intern();
	}

}
