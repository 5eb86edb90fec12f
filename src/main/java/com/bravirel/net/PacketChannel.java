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
        new TaggedBytes(1, authentication).writeTo(writer);
        new TaggedBytes(75).writeTo(writer);
        new TaggedBytes(90).writeTo(writer);

        // Write message
        sendBytes(MSG_FILE, writer.toByteArray(), null);
    }

    void sendRequest(PacketEncoder request) {
        // Send request object
        PacketWriter writer = new PacketWriter();
        request.writeTo(writer);
        sendBytes(MSG_PUBLISH, writer.toByteArray(), null);
     }
    
    protected void onPacket(DataMessage envelope, Envelope context) throws IOException {
        ByteReader reader = envelope.getReader();
        
        switch (envelope.getType()) {
	        case MSG_ACK:
	        	TagMap bitReader = new TagMap(reader);

	        	boolean containsTopic = bitReader.containsTag(5);
	        	
	        	if (containsTopic) {
	                byte[] data = bitReader.getBytes(6);
	                
	                String topic;
	                int code = 0;
	                
	        		StringTokenizer t = new StringTokenizer(bitReader.getString(5), ":");
	        		topic = t.nextToken();
	        		
	        		if (t.hasMoreTokens()) {
	        			code = Integer.parseInt(t.nextToken());
	        		}
	        		
	                this.handler.onTopic(topic, code, data);
	                break;
	        	}

	        	// Parse ACK data

	        	int code1 = 0;
	        	String topic1 = null;

	        	boolean containsCode = bitReader.containsTag(8);
	        	
	        	if (containsCode) {
	        		code1 = bitReader.getInt(8);

					topic1 = bitReader.getString(4);

	                this.handler.onStatus(code1, topic1);
	        	}

	            break;
	        case MSG_DATA:
	            // Parse user data
	            byte[] data1 = reader.readBytes();
	            this.handler.onData(data1);
	        default:
	            break;
        }
    }
}
