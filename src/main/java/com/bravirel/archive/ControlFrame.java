/*
 * Carries ping, sync and close commands over a session. Outgoing commands go through sendCommand,
 * which wraps the packet in a CommandBlock with its command number and sends it. Incoming blocks
 * arrive at dispatch, which wraps the packet in an ObjectWrapper and calls the matching listener
 * callback. A close also stamps a counting-down sequence number into the packet header. initialize
 * runs the InitBlock handshake in an order set by the initiator flag.
 */
package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;
import java.io.IOException;

public class ControlFrame extends SessionState {
    private int remaining;
    private final static String strings[] = {
	"".intern(),
	"".intern()
    };
    static final int TYPE_SYNC = 2010;
    static final int TYPE_PING = 2000;
    static final int TYPE_CLOSE = 2030;

    public ControlFrame(boolean initiator) {
        super(2, initiator);
        // The close sequence starts at 254.
        this.remaining = 254;
    }
    public void sendPing(Packet packet) throws IOException {
        sendCommand(TYPE_PING, packet);
    }
    public void sendClose(Packet packet) throws IOException {
	try {
	    // The current counter goes into the header length before sending. It advances only after
	    // sendCommand returns, so a failed send reuses the same number, for example 254 again.
	    packet.getHeader().setLength(remaining);
	    sendCommand(TYPE_CLOSE, packet);
	    // the sequence counts down and wraps from 1 back to 254
	    remaining = remaining == 1 ? 254 : (remaining - 1);
	} catch (IOException e) {
	    throw e;
	}
    }
    public void sendSync(Packet packet) throws IOException {
	sendCommand(TYPE_SYNC, packet);
    }
    protected void dispatch(Block block) throws IOException {
        CommandBlock commandBlock;
        Packet packet;
        ObjectWrapper objectWrapper;
	
	try {
	    // Blocks that are not CommandBlocks are ignored. Command numbers other than the three
	    // constants are ignored too, because the switch has no default.
	    if (block instanceof CommandBlock) {
		commandBlock = (CommandBlock)block;
		packet = commandBlock.packet;

		objectWrapper = new ObjectWrapper(this);
		objectWrapper.put(strings[0], packet);

		switch (commandBlock.command) {
		case TYPE_SYNC:
		    listener.onSync(objectWrapper);
		    break;
		case TYPE_PING:
		    listener.onPing(objectWrapper);
		    break;
		case TYPE_CLOSE:
		    listener.onClose(objectWrapper);
		    break;
		}
	    }
	} catch (IOException e) {
	    throw e;
	}    
    }
    protected void initialize() throws IOException {
        super.initialize();
        try {
	    // The initiator sends its InitBlock before receiving, while the other side receives first,
	    // so the two peers do the exchange in opposite orders.
	    if (isInitiator()) {
		send(new InitBlock());
		receiveInit();
	    } else {
		receiveInit();
		send(new InitBlock());
	    }
        } catch (ClassCastException e) {
	    throw new IOException(strings[1]);
	}
    }
    private void sendCommand(int command, Packet packet) throws IOException {
        CommandBlock commandBlock;
        commandBlock = new CommandBlock();

        commandBlock.command = command;
        commandBlock.packet = packet;
        send(commandBlock);
    }
}
