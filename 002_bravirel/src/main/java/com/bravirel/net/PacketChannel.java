package com.bravirel.net;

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
        DataWriter writer = new DataWriter();
        new Attribute2(1, authentication).writeTo(writer);
        new Attribute2(75).writeTo(writer);
        new Attribute2(90).writeTo(writer);

        // Write message
        sendMessage(MSG_FILE, writer.toByteArray());
    }

    void sendRequest(Request request) {
        // Send request object
        DataWriter writer = new DataWriter();
        request.writeTo(writer);
        sendMessage(MSG_PUBLISH, writer.toByteArray());
     }
    
    void onMessage(Envelope envelope, Context context) throws IOException {
        DataReader reader = envelope.getReader();
        
        switch (envelope.getType()) {
	        case MSG_ACK:
	        	BitReader bitReader = new BitReader(reader);

	        	boolean containsTopic = bitReader.has(5);
	        	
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

	        	boolean containsCode = bitReader.has(8);
	        	
	        	if (containsCode) {
	        		code1 = bitReader.getInt(8);

					topic1 = bitReader.getString(4);

	                this.handler.onStatus(code1, topic1);
	        	}

	            break;
	        case MSG_DATA:
	            // Parse user data
	            byte[] data1 = reader.readShortBlock();
	            this.handler.onData(data1);
	        default:
	            break;
        }
    }
}
