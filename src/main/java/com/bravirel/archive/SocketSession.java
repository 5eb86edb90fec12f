/*
 * Handles sockets accepted for a Transfer. It tells the dispatcher about the accept, labels the
 * transfer's file from the Extensions found for the transfer's id, then attaches the socket to
 * that file. Accept failures go to the dispatcher together with the exception.
 */
package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;
import com.bravirel.markup.Worker;
import java.io.IOException;
import java.net.Socket;

public class SocketSession extends Worker {
    private final Transfer owner;
    private final static String strings =
	"".intern();

    protected SocketSession(Transfer owner) {
        this.owner = owner;
    }	
    protected void serve(Socket socket, boolean secure) {
	owner.dispatcher.onAccepted(new ObjectWrapper(owner.self));

	Extensions ext = owner.resolver.find(Transfer.getIdOf(owner));

	// When no Extensions is found, the file keeps whatever label it already had.
	if (ext != null) {
	    Transfer.getFileOf(owner).setLabel(ext.getTarget());
	}
	try {
	    Transfer.getFileOf(owner).attach(socket);
	} catch (IOException ex) {}
    }
    protected void onFailure(IOException e, boolean secure) {
	ObjectWrapper info = new ObjectWrapper(owner.self);
	// The exception is placed in the wrapper so the onAcceptFailed listener can read it.
	info.put(strings, e);
	owner.dispatcher.onAcceptFailed(info);
    }
}
