/*
 * A client built on ClientBase that, when configured, names its logger after a class loaded by
 * name. The loaded class is cached in a static field shared by all instances, so the lookup runs
 * once. The logger's name is then prefixed with a second stored string.
 */
package com.bravirel.jbuddy.database;

import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.handler.ClientBase;
import com.bravirel.messaging.Message2;
import com.bravirel.net2.Logger;

public class LcsDbClient extends ClientBase implements DbClient {

	static Class classCache;

	public LcsDbClient( final IGateway owner, final String handle, final String password ) {
		// Passes 70 as ClientBase's second argument.
		super( owner, 70, handle, password );
	}

	public LcsDbClient( final IGateway owner, final Message2 request ) {
		super( owner, request );
	}

	protected void configureClient() {
		Class clazz = classCache;
		// With debugFlag false, only the first call loads the class; later calls reuse classCache.
		if ( !SqlDatabase.debugFlag && clazz == null ) {
			clazz = loadClass( classNames[ 0 ] );
			classCache = clazz;
		}

		logger = Logger.getLogger( clazz );
		logger.setName( new StringBuffer().append( classNames[ 1 ] ).append( logger.getName() ).toString() );
	}

	static Class loadClass( final String className ) {
		try {
			return Class.forName( className );
		} catch ( ClassNotFoundException e ) {
			// Rethrown as an Error, so callers need not declare the checked exception.
			throw new java.lang.NoClassDefFoundError( e.getMessage() );
		}
	}

	private static final String[] classNames = {
			xorString( "".toCharArray() ),
			xorString( "".toCharArray() )
	};

	/**
	 * XORs each char in place with a key chosen by index mod 5, then interns the result.
	 */
	private static String xorString( final char[] chars )
	{
		if ( chars.length == 0 ) {
			return "";
		}
		int j = 0;
		do
		{
			int k;
			switch ( j % 5 )
			{
			case 0:
				k = 84;
				break;
			case 1:
				k = 58;
				break;
			case 2:
				k = 40;
				break;
			case 3:
				k = 10;
				break;
			default:
				k = 55;
			}
			chars[ j ] ^= k;
			j++;
		} while ( j < chars.length );

		return new String( chars ).intern();
	}

}
