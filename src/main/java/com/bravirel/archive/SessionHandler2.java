package com.bravirel.archive;

import java.io.IOException;

public class SessionHandler2 extends Transport {
	
	public SessionHandler2(Config account) {
		
		this.account = account;
		pipeline.addListener(new Listener(this));
		
		setOptions(account.getOptions());
	}
	
	public Pipeline getSession() {
		return pipeline;
	}
	
	public Codec getCodec() {
		return codec;
	}
	
	public Config getWriter() {
		return account;
	}
	
	void shutdown() throws IOException {
		
		try {
			pipeline.close();
		}catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	static Codec setCodec(SessionHandler2 handler, Codec codec) {
		return handler.codec = codec;
	}
	
	private Config account;
	private Codec codec;
	private Pipeline pipeline= new Pipeline(this);	
}
