package com.bravirel.archive;

import java.io.IOException;

public class SessionHandler2 extends Transport {
	
	public SessionHandler2(Config writer) {
		
		this.writer = writer;
		session.addListener(new Listener(this));
		
		setOptions(writer.getOptions());
	}
	
	public Pipeline getSession() {
		return session;
	}
	
	public Codec getCodec() {
		return codec;
	}
	
	public Config getWriter() {
		return writer;
	}
	
	void shutdown() throws IOException {
		
		try {
			session.close();
		}catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	static Codec setCodec(SessionHandler2 handler, Codec codec) {
		return handler.codec = codec;
	}
	
	private Config writer;
	private Codec codec;
	private Pipeline session= new Pipeline(this);	
}
