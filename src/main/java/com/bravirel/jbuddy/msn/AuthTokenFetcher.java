package com.bravirel.jbuddy.msn;

import com.bravirel.net2.BuildFlags;
import com.bravirel.net2.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A tool used to fetch an Authentication Token, used in conjuction with the MSN
 * message passing protocol.
 */
public class AuthTokenFetcher {
	/**
	 * Query requested first from the hosts.
	 */
	private static final String baseUrl = fromXorChars(toXorChars(""));
	
	/**
	 * Strings used while fetching the token.
	 */
	private static final String[] strings = {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};
	
	/**
	 * Host URLs tried in order.
	 */
	private static final String[] hostUrls = {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};
	
	/**
	 * Parent client.
	 */
	private MsnClient client;
	
	/**
	 * Logger.
	 */
	private Logger logger;
	
	/**
	 * Creates a new token fetcher associated with the given client.
	 * 
	 * @param client
	 * 
	 */
	public AuthTokenFetcher(MsnClient client) {
		this.client = client;
		this.logger = client.getLogger();
	}
	
	/**
	 * Returns this fetchers' client.
	 * @return the parent client.
	 */
	public MsnClient getClient() {
		return client;
	}
	
	/**
	 * Fetches an authorization token.
	 * @param policy appended to the request header sent with the credentials.
	 * @return the token
	 */
	public String fetchToken(String policy) throws Exception {
		
		// debug.
		logger.trace(strings[8]);
		
		// first connect to the hosts
		// and get the given header.
		HttpURLConnection first = connectWithFallback(baseUrl, null);
		String firstHeader = first.getHeaderField(strings[5]);
		first.disconnect();
		if (firstHeader == null)
			throw new Exception(strings[6]);
		
		// first parse the header, then read the
		// address to connect to.
		String address = KeyValueHeader
			.parse(firstHeader).getParam(strings[4]);
		if (address == null)
			throw new Exception(strings[2]);
			
		// create a new connection (auto follows redirects)
		// sending the credentials as request header.
		logger.trace(strings[11] + address + "");
		HttpURLConnection connection = connectWithFallback(address,
			strings[7] + BuildFlags.encode(client.getName())
			+ strings[10] + BuildFlags.encode(client.getPassword())
			+ "" + policy);
					
		// now get the response header:
		String responseHeader = connection
			.getHeaderField(strings[3]);
		connection.disconnect();
		if (responseHeader == null) {
			throw new Exception(strings[9]);
		}
					
		// parse the key/value pairs.
		KeyValueHeader responseParams = KeyValueHeader
			.parse(responseHeader);
					
		// now get the token and strip its enclosing characters.
		String tokenString = responseParams.getParam(strings[0]);
		if (tokenString == null)
			throw new Exception(strings[1]);
		return tokenString.substring(1, tokenString.length() - 1);
	}

	/**
	 * Attempts to open up a connection to a URL query
	 * via the {@link #hostUrls} values obtained. It will iterate through each host
	 * until one answers. If it does not receive a HTTP 200 back, it will throw an exception.
	 * 
	 * @param query the query to execute
	 * @param cookie the cookie header.
	 * @return see description.
	 * @throws IOException if it fails.
	 */
	private HttpURLConnection connectWithFallback(String query, String cookie)
			throws IOException {
		HttpURLConnection connection = null;
		int httpCode = -1;
		
		// loop through the hosts:
		for (int i = 0; i < hostUrls.length && connection == null; i++) {
					
            // construct url and cache it for debug purposes.
            String url = hostUrls[i] + strings[14] + query;
            String failReason = strings[13];
            try {
            	logger.trace(strings[16] + url);
				connection = (HttpURLConnection)(new URL(url)).openConnection();
				connection.setInstanceFollowRedirects(true);
				
				// send cookie if not null.
				if (cookie != null) {
					connection.setRequestProperty(strings[12], cookie);
				}
				
				// get http code
				httpCode = connection.getResponseCode();
			} 
            catch (IOException e) {
				failReason += e.getMessage();
				logger.logException(new IOException(failReason + ""));
				connection = null;
			}			
		}
		
		if (connection == null)
			throw new IOException(strings[17]);
		if (httpCode != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException(strings[15] + httpCode);
		}
		
		return connection;
	}
	
	
	// decoding of the stored strings.
	static private char[] toXorChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 0) return c;
		if (c.length < 2) {
			c[0] ^= 0x2d;
		}
		return (c);
	}

	static private String fromXorChars(char[] c) {
		for (int i = 0; i < c.length; i++) {
			int index = i % 5;
			switch (index) {
			case 0:
				c[i] ^= 0x1e;
				break;
			case 1:
				c[i] ^= 0x43;
				break;
			case 2:
				c[i] ^= 0x43;
				break;
			case 3:
				c[i] ^= 0x74;
				break;
			default:
				c[i] ^= 0x2d;
			}
			
		}
		return new String(c).intern();
	}
}
