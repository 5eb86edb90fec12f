package com.bravirel.jbuddy.msn;

import com.bravirel.net2.BuildFlags;

import java.util.HashMap;
import java.util.Map;

/**
 * A class used to create hashtables out of title value pairs, as found in
 * header values.
 *
 */
public class KeyValueHeader {
	/**
	 * Command prefix
	 */
	private String command;

	/**
	 * Parameter list.
	 */
	private Map params;
	
	/**
	 * Parses a string in this format.
	 * parameter_list := parameter | parameter, parameter_list
	 * parameter := key=value | key
	 * 
	 * @param value the literal value of the header.
	 * @return the key=value hashtable.
	 */
	public static KeyValueHeader parse(String value) throws Exception {
		KeyValueHeader kvh = new KeyValueHeader();
		int paramIndex = value.indexOf(' ');
		if (paramIndex == -1) {
			kvh.command = "";
		}
		else {
			kvh.command = value.substring(0, paramIndex);
			value = value.substring(paramIndex + 1);
		}
		String[] pairs = BuildFlags.split(value, ",");
		for (int i = pairs.length; --i >= 0;) {
			// get the pair, then check required parameter: =.
			String pair = pairs[i];
			paramIndex = pair.indexOf('=');
			String key, decodedValue;
			if (paramIndex == -1) {
				kvh.params.put(pair, null);
				continue;
			}
			else {
				key = pair.substring(0, paramIndex);
				decodedValue = BuildFlags.decodeValue(pair.substring(paramIndex + 1));
				kvh.params.put(key, decodedValue);
			}
		}
		
		return kvh;
	}
	
	KeyValueHeader() {
		params = new HashMap();
	}
	
	/**
	 * Gets the value given the parameter key.
	 * 
	 * @param key the key.
	 * @return the value.
	 */
	public String getParam(String key) {
		return (String)params.get(key);
	}
	
	/**
	 * Gets the command of the header.
	 * 
	 * @return the command of the header.
	 */
	public String getCommand() {
		return command;
	}
}
