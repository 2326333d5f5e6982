/*
 * Loads JDBC drivers by class name and opens wrapped connections, either through DriverManager
 * from a URL or by reusing the current connection held by the other Connection class, printing any
 * failure and returning false or null.
 */
package com.sytaza.util.db.readonly;

import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionManager {

	public static boolean loadDriver(String driver) {
		try {
			// Loading the driver class lets it register itself with DriverManager.
			Class.forName(driver);
		} catch (ClassNotFoundException cnfe) {
			System.err.println(cnfe);
			return false;
		}
		return true;
	}

	/**
	 * A null URL reuses the current connection from com.sytaza.util.db.Connection; an SQL failure
	 * is printed and yields null rather than an exception.
	 */
	public static Connection getConnection(String connURL) {
		java.sql.Connection conn = null;
		if (connURL == null) {
			conn = com.sytaza.util.db.Connection.getCurrentJDBCConnection();
		} else {
			try {
				conn = DriverManager.getConnection(connURL);
			} catch (SQLException se) {
				System.err.println(se);
				return null;
			}
		}
		if (conn == null)
			return null;
		try {
			Connection con = new Connection(conn);
			if (!checkDatabase(con))
				return null;
			return con;
		} catch (SQLException se) {
			System.err.println(se);
			return null;
		}
	}

	private static boolean checkDatabase(Connection con) throws SQLException {
		// The only check is that metadata can be obtained, so a null underlying connection fails
		// it.
		if (con.getMetaData() == null)
			return false;
		return true;
	}

}
