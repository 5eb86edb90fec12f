/*
 * Passes posts of type 25 to the controller's post handler while the controller's state is 0 and
 * ignores every other post.
 */
package com.bravirel.jbuddy.sametime;

import com.lotus.sametime.post.Post;
import com.lotus.sametime.post.PostEvent;
import com.lotus.sametime.post.PostServiceListener;

class PostListener implements PostServiceListener
{

	private final ImController controller;

	private PostListener(ImController controller)
	{
		this.controller = controller;
	}

	public void posted(PostEvent event)
	{
		Post post = event.getPost();
		try
		{
			if(ImController.state != 0 || post.getType() != 25)
				return;
		}
		catch(Exception e)
		{
			throw e;
		}
		try
		{
			// Exceptions from the handler are printed and swallowed, so they do not propagate back
			// into the posting callback.
			ImController.getPostHandler(controller).handle(post);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The marker is ignored; this overload gives package code a visible constructor.
	 */
	PostListener(ImController controller, ListenerStub marker)
	{
		this(controller);
	}

}
