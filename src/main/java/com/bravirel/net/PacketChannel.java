/*
 * Sends authentication and request messages and routes incoming ACK and data messages to a
 * DataHandler. Outgoing payloads are built in a PacketWriter and passed to sendBytes with a
 * message type. Incoming packets arrive through onPacket. An ACK's tag map becomes either an
 * onTopic call (host, port, cookie) or an onStatus call (code, text), and a data message's byte
 * array goes to onData.
 */
package com.bravirel.net;

import com.bravirel.archive.BaseChannel;
import com.bravirel.archive.ByteReader;
import com.bravirel.archive.DataMessage;
import com.bravirel.archive.Endpoint;
import com.bravirel.archive.Envelope;
import com.bravirel.archive.PacketEncoder;
import com.bravirel.archive.PacketWriter;
import com.bravirel.archive.TagMap;
import com.bravirel.archive.TaggedBytes;

import java.io.IOException;
import java.util.StringTokenizer;

class PacketChannel extends BaseChannel {
    static final int MSG_PUBLISH = 2;
    static final int MSG_FILE = 6;
    
    static final int MSG_ACK = 3;
    static final int MSG_DATA = 7;

    private DataHandler handler;
    
    PacketChannel(Endpoint endpoint, DataHandler handler) {
        super(endpoint, 23, 3, 272, 1577);
    
        this.handler = handler;
    }
    
    void sendAuth(String authentication) {
        PacketWriter writer = new PacketWriter();
        // Tag 1 carries the authentication string, and tags 75 and 90 are written with no value;
        // all three go out as one MSG_FILE payload.
        new TaggedBytes(1, authentication).writeTo(writer);
        new TaggedBytes(75).writeTo(writer);
        new TaggedBytes(90).writeTo(writer);

        // Write message
        sendBytes(MSG_FILE, writer.toByteArray(), null);
    }

    void sendRequest(PacketEncoder request) {
        // Send request object
        PacketWriter writer = new PacketWriter();
        // The request serializes itself into the writer, and the resulting bytes are sent as
        // MSG_PUBLISH.
        request.writeTo(writer);
        sendBytes(MSG_PUBLISH, writer.toByteArray(), null);
     }
    
    protected void onPacket(DataMessage message, Envelope context) throws IOException {
        ByteReader reader = message.getReader();
        
        switch (message.getType()) {
	        case MSG_ACK:
	        	TagMap tags = new TagMap(reader);

	        	// When tag 5 is present, the ACK is handled only as a topic callback and the
	        	// status tags are never examined, because of the break that follows onTopic.
	        	boolean containsHost = tags.containsTag(5);
	        	
	        	if (containsHost) {
	                byte[] cookie = tags.getBytes(6);
	                
	                String host;
	                int port = 0;
	                
	        		// Tag 5 is split on ':'. For "alpha:8080", host is "alpha" and port is 8080;
	        		// for "alpha", port stays 0. A non-numeric port makes Integer.parseInt throw
	        		// NumberFormatException out of onPacket.
	        		StringTokenizer t = new StringTokenizer(tags.getString(5), ":");
	        		host = t.nextToken();
	        		
	        		if (t.hasMoreTokens()) {
	        			port = Integer.parseInt(t.nextToken());
	        		}
	        		
	                this.handler.onTopic(host, port, cookie);
	                break;
	        	}

	        	// Parse ACK data

	        	int statusCode = 0;
	        	String statusText = null;

	        	// onStatus is called only when tag 8 exists, and its text is read from tag 4.
	        	boolean containsCode = tags.containsTag(8);
	        	
	        	if (containsCode) {
	        		statusCode = tags.getInt(8);

					statusText = tags.getString(4);

	                this.handler.onStatus(statusCode, statusText);
	        	}

	            break;
	        case MSG_DATA:
	            // Parse user data
	            byte[] key = reader.readBytes();
	            this.handler.onData(key);
	        default:
	            break;
        }
    }
}
