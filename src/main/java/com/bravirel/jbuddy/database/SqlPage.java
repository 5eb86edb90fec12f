package com.bravirel.jbuddy.database;

import java.sql.SQLException;

/**
 * The address book of one user in a {@link SqlDatabase}: the entries of its
 * page's table. Each change is committed as it is made.
 */
public class SqlPage implements AddressBook {
	private final SqlDatabase database;
	private final String owner;
	private final String tableName;

	SqlPage( final SqlDatabase database, final String owner, final String tableName ) {
		this.database = database;
		this.owner = owner;
		this.tableName = tableName;
	}

	public Object getIdentity() {
		return database;
	}

	public String getOwner() {
		return owner;
	}

	public boolean contains( final String key ) throws SQLException {
		return database.existsEntry( tableName, key );
	}

	public void add( final PageRecord record ) throws SQLException {
		try {
			database.insertEntry( tableName, record );
		} finally {
			database.close();
		}
	}

	public void update( final PageRecord record ) throws SQLException {
		try {
			database.updateEntry( tableName, record );
		} finally {
			database.close();
		}
	}

	public void remove( final String key ) throws SQLException {
		try {
			database.deleteEntry( tableName, key );
		} finally {
			database.close();
		}
	}
}
