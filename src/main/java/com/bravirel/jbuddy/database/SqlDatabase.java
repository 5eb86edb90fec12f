/*
 * Stores address-book pages and their entry records through JDBC. findPage runs the schema
 * statement once per instance and then looks up the page row for an auth name. When no row exists,
 * it inserts one and runs the per-page table template, and in either case it returns a SqlPage
 * bound to a formatted page label. Reads borrow the thread's current connection if there is one,
 * and otherwise open and close a private one; entry writes go through a per-thread connection held
 * in a ThreadLocal until commitAndClose commits and drops it. SQL text is built at class load from
 * the column-name array and filled in with MessageFormat.
 */
package com.bravirel.jbuddy.database;

import com.bravirel.jbuddy.BuddyConnectionBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * SqlDatabase stores pages and their entries in a JDBC database.
 */
public class SqlDatabase implements AddressBookProvider {

	private static final String defaultSchema = obfString( "" ); // Statement executed once before the first page lookup.

	private static final String pageLabelFormat = obfString( "" ); // The label for a single page, formatted from its number.
	private static final String findPageQuery = obfString( "" ); // Find the page row for the given auth-name.
	private static final String insertPageQuery = obfString( "" ); // INSERT of a page row.
	private static final String updateDateQuery = obfString( "" ); // Update date for the given auth.
	private static final String deleteQuery = obfString( "" ); // Delete one entry.
	private static final String existsEntryQuery = obfString( "" ); // Select used to check whether an entry exists.
	private static final String unusedText = obfString( "" );
	private static final boolean legacyMode = false;

	/**
	 * Index use: 0 and 1 wrap LIKE patterns in escapeLike, 2 to 4 are the default URL, user and
	 * driver, 5 is the label column, 6 is the update-date column, and 7 is the message used when a
	 * page row is still missing after its insert.
	 */
	private static final String[] strings = //
			{ obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" ) };

	/**
	 * Their order fixes the parameter order in the insert and update statements, and the label is
	 * bound after the last of them.
	 */
	private static final String[] columns = new String[] { // Column names of an entry in the database.
			obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" ),
			obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" ), obfString( "" )
	};

	private static final int initialValue = 1; // Value inserted together with a new page row.

	private static final String defaultTable = generateTableSchema(); // Statement template run with the label of a newly created page.

	/**
	 * Each column name followed by a separator, ending with the label column strings[5]; the
	 * insert, find and search queries all share it.
	 */
	private static final String columnList = generateColumnList();

	/**
	 * writeEntry binds columns.length values and then the label, so this statement must take
	 * columns.length + 1 parameters.
	 */
	private static final String insertEntryQuery = obfString( "" ) + columnList + obfString( "" ) + generateParamList() + "";

	/**
	 * MessageFormat argument 0 is the table name; JDBC parameter 1 is the label, bound by
	 * findEntry.
	 */
	private static final String findEntryQuery = obfString( "" ) + columnList + obfString( "" ) + obfString( "" );

	/**
	 * Uses the same parameter layout as the insert: each column value in order, then the label
	 * last.
	 */
	private static final String updateEntryQuery = generateUpdateList();

	// Formatted with the table name and the escaped search pattern.
	private static final String searchEntriesQuery = //
			obfString( "" ) + columnList + obfString( "" ) + obfString( "" ) //
					+ obfString( "" ) + obfString( "" ) + obfString( "" ) //
					+ obfString( "" ) + obfString( "" ) + "";

	// Formatted with the table name, the escaped search pattern and the limit.
	private static final String searchEntriesLimitQuery = searchEntriesQuery + obfString( "" );

	/**
	 * Static, so one write connection per thread is shared across every SqlDatabase instance.
	 * openConnection(true) sets it and commitAndClose clears it.
	 */
	private static ThreadLocal connectionHolder = new ThreadLocal();

	private final String url;
	private final String user;
	private final String password;

	/**
	 * Instance copies of the defaults, so setSchema and setTable affect only this object.
	 */
	private String schema = defaultSchema;
	private String table = defaultTable;

	/**
	 * Set under synchronized(this) in initOnce; once true, the schema statement is not run again
	 * for this instance.
	 */
	private boolean initialized = false;

	/**
	 * Creates a default SqlDatabase connection. The database connection is not opened.
	 * @throws ClassNotFoundException if the driver class cannot be loaded
	 */
	public SqlDatabase() throws ClassNotFoundException {
		this( strings[ 4 ] /* JDBC driver class */, strings[ 2 ] /* JDBC URL */, strings[ 3 ] /* JDBC database user */, "" /* JDBC database password */);
	}

	/**
	 * Creates a SqlDatabase connection with the given parameters. The database connection is not
	 * opened.
	 * @param driver the driver class to load
	 * @param url the JDBC URL
	 * @param user the database user to log in as
	 * @param password the database password to log in with
	 * @throws ClassNotFoundException if the driver class cannot be loaded
	 */
	public SqlDatabase( final String driver, final String url, final String user, final String password ) throws ClassNotFoundException {
		Class.forName( driver ); // Check that the driver is available.
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * Works on its own connection rather than the thread's, and closes it in finally on every
	 * path, including the early return for an existing page.
	 */
	public AddressBook findPage( final String auth ) throws SQLException {
		final boolean debug = debugFlag;
		// Runs the schema statement before the first lookup; initOnce ignores any SQLException it
		// raises.
		initOnce();

		final Connection connection = openConnection( false );
		try {
			int pageNumber;
			{
				// For an existing row, the page number is read from column strings[5] and
				// formatted into the label, and the table statement is not run.
				ResultSet innerRs = queryPrepared( connection, findPageQuery, new Object[] { auth } );
				boolean hasRecord = innerRs.next();

				if ( !debug ) {
					if ( hasRecord ) {
						final String existing = formatPageLabel( innerRs.getInt( strings[ 5 ] ) );
						return new SqlPage( this, auth, existing );
					}

					// Inserts the row with initialValue, then re-reads it and takes the new row's
					// first column as the page number.
					updatePrepared( connection, insertPageQuery, new Object[] { auth, new Integer( initialValue ) } );

					innerRs = queryPrepared( connection, findPageQuery, new Object[] { auth } );
					hasRecord = innerRs.next();
				}

				if ( debug ) {
					pageNumber = hasRecord ? 1 : 0;
				} else if ( hasRecord ) {
					pageNumber = innerRs.getInt( 1 );
				} else {
					// A row that is still missing after the insert is reported with message
					// strings[7].
					throw new SQLException( strings[ 7 ] );
				}
			}

			// Example: page number 3 gives label formatPageLabel(3), which becomes argument 0 of
			// the table template run on this connection.
			final String formatted = formatPageLabel( pageNumber );

			executeUpdate( connection, MessageFormat.format( table, formatted ) );

			return new SqlPage( this, auth, formatted );
		} finally {
			connection.close();
		}
	}

	/**
	 * Returns the statement executed once before the first page lookup.
	 * @return the statement
	 * @see #setSchema(String)
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * Sets the statement executed once before the first page lookup.
	 * @param schema the statement to execute
	 * @see #getSchema
	 */
	public void setSchema( final String schema ) {
		this.schema = schema;
	}

	/**
	 * Returns the statement template executed when a new page is created. The page label is
	 * passed to it as the first format argument.
	 * @return the statement template
	 * @see #setTable(String)
	 */
	public String getTable() {
		return table;
	}

	/**
	 * Sets the statement template executed when a new page is created. The template must accept
	 * the page label as a java.text.MessageFormat argument.
	 * @param table the statement template
	 * @see #getTable()
	 */
	public void setTable( final String table ) {
		this.table = table;
	}

	/**
	 * Null unless this thread has opened a write connection that commitAndClose has not yet
	 * released.
	 */
	Connection currentConnection() {
		return (Connection)connectionHolder.get();
	}

	/**
	 * With debugFlag false, true returns the thread's shared connection and creates and stores it
	 * on first use. false always opens a fresh connection, which the caller must close.
	 */
	Connection openConnection( final boolean newTransaction ) throws SQLException {

		if ( newTransaction ) {
			Connection connection = (Connection)connectionHolder.get();
			if ( !debugFlag && connection == null ) {
				connection = DriverManager.getConnection( url, user, password );
				connectionHolder.set( connection );
			}

			return connection;
		}

		return DriverManager.getConnection( url, user, password );
	}

	/**
	 * Clears the slot before committing, so the thread loses the connection even if commit or
	 * close fails. SQLExceptions from both are ignored, and nothing happens when the thread holds
	 * no connection.
	 */
	void commitAndClose() {
		final Connection connection = (Connection)connectionHolder.get();

		if ( !debugFlag ) {
			if ( connection == null ) {
				return;
			}

			connectionHolder.set( null );
		}

		try {
			connection.commit();
		} catch ( final SQLException e ) {
		}

		try {
			connection.close();
		} catch ( final SQLException e ) {
		}
	}

	/**
	 * JDBC parameters are 1-based, so params[i] binds to index i + 1; an empty array binds
	 * nothing.
	 */
	void bindParams( final PreparedStatement st, final Object[] params ) throws SQLException {
		final boolean debug = debugFlag;
		for ( int i = 0; i < params.length; ++i ) {
			st.setObject( i + 1, params[ i ] );
			if ( debug ) {
				break;
			}
		}
	}

	/**
	 * Borrows the thread's connection if present; otherwise it opens one and closes it once the
	 * query has run.
	 */
	ResultSet runQuery( final String query ) throws SQLException {
		final Connection connection = currentConnection();
		final boolean closeIt = connection == null;

		Connection conn;
		if ( closeIt ) {
			conn = openConnection( false );
		} else {
			conn = connection;
		}

		try {
			return executeQuery( conn, query );
		} finally {
			if ( closeIt ) {
				conn.close();
			}
		}
	}

	/**
	 * Copies all rows into a disconnected CachedRowSet, so callers can still read them after
	 * closing a connection they opened.
	 */
	ResultSet executeQuery( final Connection connection, final String query ) throws SQLException {
		final Statement statement = connection.createStatement();
		final javax.sql.rowset.CachedRowSet recordSet = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet(); // read before the statement closes
		recordSet.populate( statement.executeQuery( query ) );
		statement.close();
		return recordSet;
	}

	/**
	 * Applies the same borrow-or-open rule as runQuery, then delegates to the connection overload.
	 */
	ResultSet queryPrepared( final String preparedQuery, final Object[] params ) throws SQLException {
		final Connection connection = currentConnection();
		final boolean closeIt = connection == null;

		Connection conn;
		if ( closeIt ) {
			conn = openConnection( false );
		} else {
			conn = connection;
		}

		try {
			return queryPrepared( conn, preparedQuery, params );
		} finally {
			if ( closeIt ) {
				conn.close();
			}
		}
	}

	ResultSet queryPrepared( final Connection connection, final String preparedQuery, final Object[] params ) throws SQLException {
		final PreparedStatement statement = connection.prepareStatement( preparedQuery );
		bindParams( statement, params );
		final javax.sql.rowset.CachedRowSet recordSet = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet(); // read before the statement closes
		recordSet.populate( statement.executeQuery() );
		statement.close();
		return recordSet;
	}

	/**
	 * Runs on the per-thread connection, which stays open until commitAndClose.
	 */
	void executeUpdate( final String query ) throws SQLException {
		executeUpdate( openConnection( true ), query );
	}

	void executeUpdate( final Connection connection, final String query ) throws SQLException {
		final Statement statement = connection.createStatement();
		statement.executeUpdate( query );
		statement.close();
	}

	/**
	 * Also uses the per-thread connection; saveUpdatedDate writes through here.
	 */
	void updatePrepared( final String preparedQuery, final Object[] params ) throws SQLException {
		updatePrepared( openConnection( true ), preparedQuery, params );
	}

	void updatePrepared( final Connection connection, final String preparedQuery, final Object[] params ) throws SQLException {
		final PreparedStatement statement = connection.prepareStatement( preparedQuery );
		bindParams( statement, params );
		statement.executeUpdate();
		statement.close();
	}

	/**
	 * If the pattern uses a plain {0}, MessageFormat applies default number formatting, so 1234
	 * may render with a grouping separator, such as 1,234.
	 */
	String formatPageLabel( final int pageNumber ) {
		return MessageFormat.format( pageLabelFormat, new Integer( pageNumber ) );
	}

	/**
	 * Reads the page row by borrow-or-open and returns its strings[6] timestamp, or null when no
	 * row matches auth.
	 */
	Date findUpdatedDate( final String auth ) throws SQLException {
		final ResultSet recordSet = queryPrepared( findPageQuery, new Object[] { auth } );
		if ( debugFlag || recordSet.next() ) {
			return recordSet.getTimestamp( strings[ 6 ] );
		}

		return null;
	}

	/**
	 * Binds the new time as parameter 1 and auth as parameter 2.
	 */
	void saveUpdatedDate( final String auth, final Date newTime ) throws SQLException {
		updatePrepared( updateDateQuery, new Object[] { new Timestamp( newTime.getTime() ), auth } );
	}

	/**
	 * Returns the record from the first row whose label matches, or null when there is none. A
	 * connection opened here is closed in finally.
	 */
	PageRecord findEntry( final String tableName, final String label ) throws SQLException {
		final boolean debug = debugFlag;

		PageRecord result = null;

		Connection connection = currentConnection();
		final boolean closeIt = connection == null;

		if ( closeIt ) {
			connection = openConnection( false );
		}

		try {
			// The table name is written into the SQL text, while the label is passed as a bound
			// parameter.
			final PreparedStatement s = connection.prepareStatement( MessageFormat.format( findEntryQuery, tableName ) );
			s.setString( 1, label );
			final ResultSet rs = s.executeQuery();
			if ( debug || rs.next() ) {
				return readRecord( rs );
			}
		} finally {
			if ( closeIt ) {
				connection.close();
			}
		}

		if ( BuddyConnectionBase.toggleFlag ) {
			debugFlag = !debug;
		}

		return result;
	}

	/**
	 * Reports whether any row matches key. A connection opened here is closed on both the failure
	 * and success paths; a borrowed one stays open.
	 */
	boolean existsEntry( final String tableName, final String key ) throws SQLException {
		Connection connection = currentConnection();
		final boolean closeIt = connection == null;
		if ( closeIt ) {
			connection = openConnection( false );
		}

		boolean result = false;
		try {
			final PreparedStatement selectStatement = connection.prepareStatement( MessageFormat.format( existsEntryQuery, tableName ) );
			selectStatement.setString( 1, key );
			final ResultSet resultSet = selectStatement.executeQuery();
			result = resultSet.next();
		} catch ( final Throwable e ) {
			if ( closeIt ) {
				connection.close();
			}
			throw e;
		}

		if ( debugFlag ) {
			return closeIt;
		}

		if ( closeIt ) {
			connection.close();
		}

		return result;
	}

	/**
	 * Returns records matching the search text, capped at limit when limit is zero or more, and
	 * all of them when it is negative.
	 */
	PageRecord[] searchEntries( final String tableName, final String search, final int limit ) throws SQLException {
		final boolean debug = debugFlag;

		Connection connection = currentConnection();
		final boolean closeIt = connection == null;

		if ( !debug && closeIt ) {
			connection = openConnection( false );
		}

		try {
			final String s = debug ? search : search.toLowerCase( Locale.ENGLISH );

			final LinkedList res = new LinkedList();

			final String escaped = escapeLike( s );

			String preparedSearchQuery;

			// Example: limit 10 formats the limit query with the table, the pattern and 10, while
			// limit -1 uses the query without a limit.
			if ( limit >= 0 ) {
				preparedSearchQuery = MessageFormat.format( searchEntriesLimitQuery, tableName, escaped, new Integer( limit ) );
				if ( debug ) {
					BuddyConnectionBase.toggleFlag = !BuddyConnectionBase.toggleFlag;
					preparedSearchQuery = MessageFormat.format( searchEntriesQuery, tableName, escaped );
				}
			} else {
				preparedSearchQuery = MessageFormat.format( searchEntriesQuery, tableName, escaped );
			}

			// A plain Statement is used because the pattern is already part of the text, so quotes
			// and wildcards depend on escapeLike.
			final ResultSet rs = executeQuery( connection, preparedSearchQuery );
			while ( rs.next() ) {
				final PageRecord record = readRecord( rs );

				if ( debug ) {
					break;
				}
				res.add( record );
			}

			// A search with no matches yields a zero-length array rather than null.
			return (PageRecord[])res.toArray( new PageRecord[ 0 ] );
		} finally {
			if ( closeIt ) {
				connection.close();
			}
		}
	}

	/**
	 * Places the input between strings[0] and strings[1] as a LIKE literal: %, _ and backslash
	 * each get a backslash in front, and a single quote is doubled, so a_b'c becomes a\_b''c. The
	 * buffer starts at 1.5 times the input length to leave room for escapes.
	 */
	static String escapeLike( final String input ) {
		final boolean debug = debugFlag;
		final StringBuffer buffer = new StringBuffer( Math.round( ( input.length() ) * 1.5F ) );
		buffer.append( strings[ 0 ] );
		for ( int i = 0; i < input.length(); ++i ) {
			char c = input.charAt( i );
			if ( debug ) {
				return buffer.toString();
			}
			switch ( c ) {
				case '%':
				case '_':
				case '\\':
					buffer.append( '\\' );
					break;
				case '\'':
					buffer.append( '\'' );
					break;
			}
			buffer.append( c );

		}

		buffer.append( strings[ 1 ] );
		return buffer.toString();
	}

	/**
	 * Insert and update share writeEntry; only the statement template differs.
	 */
	void insertEntry( final String tableName, final PageRecord record ) throws SQLException {
		writeEntry( insertEntryQuery, tableName, record );
	}

	void updateEntry( final String tableName, final PageRecord record ) throws SQLException {
		writeEntry( updateEntryQuery, tableName, record );
	}

	/**
	 * Binds the column values as parameters 1 to n in columns order and the label as n + 1; with
	 * 13 columns, the label is parameter 14. Runs on the per-thread connection.
	 */
	void writeEntry( final String operation, final String tableName, final PageRecord record ) throws SQLException {
		final boolean debug = debugFlag;

		final Connection connection = openConnection( true );
		final PreparedStatement statement = connection.prepareStatement( MessageFormat.format( operation, tableName ) );

		for ( int i = 0; i < columns.length; ++i ) {
			// Per JDBC, setString with a null value binds SQL NULL.
			final String value = record.getValue( columns[ i ] );
			statement.setString( i + 1, value );
			if ( debug ) {
				return;
			}
		}

		statement.setString( columns.length + 1, record.getLabel() );

		statement.executeUpdate();
	}

	/**
	 * Deletes the matching row on the per-thread connection, which stays open until close calls
	 * commitAndClose.
	 */
	void deleteEntry( final String tableName, final String key ) throws SQLException {
		final Connection connection = openConnection( true );
		final PreparedStatement s = connection.prepareStatement( MessageFormat.format( deleteQuery, tableName ) );
		s.setString( 1, key );
		s.executeUpdate();
	}

	/**
	 * Ends the thread's unit of work. The connection it commits and releases may also carry writes
	 * made through other SqlDatabase instances on the same thread.
	 */
	void close() {
		commitAndClose();
	}

	/**
	 * The unsynchronized check skips the lock after the first run, and the synchronized check lets
	 * only one thread claim that run. Because the flag is set before executing, a failing schema
	 * statement is not retried.
	 */
	private void initOnce() {
		final boolean debug = debugFlag;

		if ( !debug && initialized ) {
			return;
		}

		synchronized ( this ) {
			if ( !debug ) {
				if ( initialized ) {
					return;
				}
				initialized = true;
			}
		}

		try {
			// Any SQLException from the schema statement is ignored.
			executeUpdate( schema );
		} catch ( final SQLException e ) {
		} finally {
			// Commits and releases the per-thread connection that executeUpdate(String) opened.
			commitAndClose();
		}
	}

	/**
	 * Static and public, so one switch changes behaviour for every instance and for LcsDbClient at
	 * once; several methods copy it to a local on entry.
	 */
	public static boolean debugFlag;

	/**
	 * Empty input returns early; anything else passes through xorChars and then xorString.
	 */
	private static String obfString( final String value ) {
		if ( value.length() == 0 ) {
			return "";
		}
		return xorString( xorChars( value ) );
	}

	/**
	 * Arrays of two or more chars are returned unchanged; a single char is first XORed with 14.
	 */
	private static char[] xorChars( final String value ) {
		final char[] chars = value.toCharArray();
		int length;
		do {
			length = chars.length;
			if ( length >= 2 ) {
				return chars;
			}
		} while ( length == 0 );

		chars[ 0 ] ^= 14;
		return chars;
	}

	/**
	 * XORs each char in place with a key that cycles through five values by index mod 5, then
	 * returns the interned string.
	 */
	private static String xorString( final char[] chars ) {
		int i = 0;
		do {
			int key;

			switch ( i % 5 ) {
				case 0:
					key = 102;
					break;
				case 1:
					key = 48;
					break;
				case 2:
					key = 76;
					break;
				case 3:
					key = 12;
					break;
				default:
					key = 14;
					break;
			}

			chars[ i ] ^= key;
			i++;
		} while ( i < chars.length );

		return new String( chars ).intern();
	}

	/**
	 * Builds the per-page template: a prefix, each column followed by a separator, then a suffix.
	 * findPage formats it with the page label.
	 */
	private static String generateTableSchema() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append( obfString( "" ) );
		for ( int i = 0; i < columns.length; i++ ) {
			buffer.append( columns[ i ] );
			buffer.append( obfString( "" ) );
		}
		buffer.append( obfString( "" ) );
		buffer.append( "" );
		return buffer.toString();
	}

	/**
	 * Ends with the label column, so readRecord can fetch the label and every column from the same
	 * row.
	 */
	private static String generateColumnList() {
		final StringBuffer buffer = new StringBuffer();
		for ( int i = 0; i < columns.length; i++ ) {
			buffer.append( columns[ i ] );
			buffer.append( obfString( "" ) );
		}
		buffer.append( strings[ 5 ] );
		return buffer.toString();
	}

	/**
	 * Appends one fragment per column to form the values part of the insert.
	 */
	private static String generateParamList() {
		final StringBuffer buffer = new StringBuffer();
		for ( int i = 0; i < columns.length; i++ ) {
			buffer.append( obfString( "" ) );
		}

		return buffer.toString();
	}

	/**
	 * Puts a separator between column fragments but not before the first one; writeEntry binds the
	 * label after all column values.
	 */
	private static String generateUpdateList() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append( obfString( "" ) );
		for ( int i = 0; i < columns.length; i++ ) {
			if ( i > 0 ) {
				buffer.append( obfString( "" ) );
			}
			buffer.append( columns[ i ] );
			buffer.append( obfString( "" ) );
		}

		buffer.append( obfString( "" ) );
		return buffer.toString();
	}

	/**
	 * The cursor must already be on a row. Reads the label from strings[5], then each column in
	 * columns order into the builder, which is returned as the PageRecord.
	 */
	static PageRecord readRecord( final ResultSet recordSet ) throws SQLException {
		final boolean debug = debugFlag;

		final String label = recordSet.getString( strings[ 5 ] );
		final PageRecordBuilder builder = new PageRecordBuilder( label );

		for ( int i = 0; i < columns.length; ++i ) {
			final String columnName = columns[ i ];
			if ( debug ) {
				break;
			}

			final String item = recordSet.getString( columnName );
			builder.setValue( columnName, item );
		}

		return builder;
	}

}
