/*
 * Wraps a JDBC connection and runs queries in the background: readQuery starts a named thread that
 * creates a statement, executes the query and passes the open result set to a ResultSetReader,
 * closing both once the reader returns. Failures are printed to standard error instead of being
 * thrown.
 */
package com.sytaza.util.db.readonly;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Connection {
	protected java.sql.Connection conn;

	public Connection(java.sql.Connection c) {
		conn = c;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		// A null wrapped connection yields null metadata, which ConnectionManager.checkDatabase
		// treats as a failed check.
		if (conn == null)
			return null;
		return conn.getMetaData();
	}

	public String info() {
		try {
			return "Connection closed: " + conn.isClosed();
		} catch (SQLException se) {
			return "Connection: " + se;
		}
	}

	public boolean close() {
		try {
			conn.close();
			return true;
		} catch (SQLException se) {
			System.err.println(se);
			return false;
		}
	}

	public void readQuery(String s, ResultSetReader rsr) {
		// Returns at once, and the reader runs on the new thread, so callers must wait on the
		// reader itself for the rows.
		new MyThread(s,rsr).start();
	}

	public class MyThread extends Thread {
		protected String query;
		protected ResultSetReader reader;
		public MyThread(String q,ResultSetReader rsr) {
			super("Connection.readQuery");
			query = q;
			reader = rsr;
		}
		public void run() {
			try (Statement stmt = conn.createStatement();
					ResultSet result = stmt.executeQuery(query)) {
				reader.readResultSet(result);
			} catch (SQLException se) {
				System.err.println(se);
			}
		}
	}
}
