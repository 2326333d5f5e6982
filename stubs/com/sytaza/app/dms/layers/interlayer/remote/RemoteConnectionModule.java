/* Stand-in: server core database access over the host's connection pool (H2 by default).
 * A session that started a transaction (startTransaction) keeps one connection until commit or
 * rollback; every other call borrows a connection for the one statement. Values are passed as
 * parameters of prepared statements. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.connectionpool.ConnectionPool;
import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.layers.interfaces.rmi.ConnectionModule;
import com.sytaza.app.dms.layers.interfaces.rmi.DBConnection;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.RMIEnumerationBuffer;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each session handle maps to the connection its open transaction holds, so every statement
 * between startTransaction and commit or rollback runs on that connection, and release leaves it
 * in place. A session without a transaction borrows a pool connection, which exec and query hand
 * back in a finally block. Ending a transaction first removes the mapping, then commits or rolls
 * back and restores auto-commit, and in a finally block returns the connection to the pool. A null
 * handle, or a second startTransaction for the same handle, does nothing. The plugin-facing calls
 * wrap SQLException as TransactionException, and queryValue, queryInt and queryString fall back to
 * the default when there is no row or the first value is null.
 */
public class RemoteConnectionModule implements ConnectionModule
{
	public final ConnectionPool pool;
	private final Hashtable transactions = new Hashtable();

	public RemoteConnectionModule(ConnectionPool pool)
	{
		this.pool = pool;
	}

	// connections and transactions

	/** the session's transaction connection, else a borrowed one (give it back with release) */
	public Connection getConnection(SessionHandle sh) throws SQLException
	{
		if (sh != null)
		{
			Connection c = (Connection)transactions.get(sh);
			if (c != null) return c;
		}
		return pool.getConnection();
	}

	public void release(SessionHandle sh, Connection c)
	{
		if (sh != null && transactions.get(sh) == c) return;
		pool.releaseConnection(c);
	}

	public boolean inTransaction(SessionHandle sh)
	{
		return sh != null && transactions.containsKey(sh);
	}

	public void startTransaction(SessionHandle sh) throws TransactionException
	{
		if (sh == null || transactions.containsKey(sh)) return;
		try
		{
			Connection c = pool.getConnection();
			c.setAutoCommit(false);
			transactions.put(sh, c);
		}
		catch (SQLException e)
		{
			throw new TransactionException(1, new String[] { e.getMessage() }, e);
		}
	}

	public void commit(SessionHandle sh) throws TransactionException
	{
		end(sh, true);
	}

	public void rollback(SessionHandle sh) throws TransactionException
	{
		end(sh, false);
	}

	private void end(SessionHandle sh, boolean commit) throws TransactionException
	{
		Connection c = sh != null ? (Connection)transactions.remove(sh) : null;
		if (c == null) return;
		try
		{
			if (commit) c.commit();
			else c.rollback();
			c.setAutoCommit(true);
		}
		catch (SQLException e)
		{
			throw new TransactionException(1, new String[] { e.getMessage() }, e);
		}
		finally
		{
			pool.releaseConnection(c);
		}
	}

	public void releaseConnection(SessionHandle sh, DBConnection conn) throws Exception
	{
		if (conn != null) conn.setFree(true);
	}

	// statements

	private static PreparedStatement prepare(Connection c, String sql, Object[] args) throws SQLException
	{
		PreparedStatement ps = c.prepareStatement(sql);
		if (args != null)
		{
			for (int i = 0; i < args.length; i++)
			{
				ps.setObject(i + 1, args[i]);
			}
		}
		return ps;
	}

	/** runs an INSERT/UPDATE/DELETE with ? parameters; the count of rows changed */
	public int exec(SessionHandle sh, String sql, Object... args) throws SQLException
	{
		Connection c = getConnection(sh);
		try
		{
			PreparedStatement ps = prepare(c, sql, args);
			try
			{
				return ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
		}
		finally
		{
			release(sh, c);
		}
	}

	/** runs a SELECT with ? parameters; the rows as arrays of column values */
	public Vector<Object[]> query(SessionHandle sh, String sql, Object... args) throws SQLException
	{
		return query(sh, sql, args, null);
	}

	private Vector<Object[]> query(SessionHandle sh, String sql, Object[] args, String[][] names) throws SQLException
	{
		Vector<Object[]> rows = new Vector<Object[]>();
		Connection c = getConnection(sh);
		try
		{
			PreparedStatement ps = prepare(c, sql, args);
			try
			{
				ResultSet rs = ps.executeQuery();
				ResultSetMetaData md = rs.getMetaData();
				int n = md.getColumnCount();
				if (names != null)
				{
					names[0] = new String[n];
					for (int i = 0; i < n; i++) names[0][i] = md.getColumnLabel(i + 1);
				}
				while (rs.next())
				{
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++) row[i] = rs.getObject(i + 1);
					rows.add(row);
				}
				rs.close();
			}
			finally
			{
				ps.close();
			}
		}
		finally
		{
			release(sh, c);
		}
		return rows;
	}

	/** the first column of the first row, or def when there is no row */
	public Object queryValue(SessionHandle sh, Object def, String sql, Object... args) throws SQLException
	{
		Vector<Object[]> rows = query(sh, sql, args);
		if (rows.size() == 0 || rows.get(0)[0] == null) return def;
		return rows.get(0)[0];
	}

	public int queryInt(SessionHandle sh, int def, String sql, Object... args) throws SQLException
	{
		Object o = queryValue(sh, null, sql, args);
		return o instanceof Number ? ((Number)o).intValue() : (o != null ? Integer.parseInt(o.toString().trim()) : def);
	}

	public String queryString(SessionHandle sh, String def, String sql, Object... args) throws SQLException
	{
		Object o = queryValue(sh, null, sql, args);
		return o != null ? o.toString() : def;
	}

	/** the next free key of a table: the largest key + 1 (1 for an empty table) */
	public int nextKey(SessionHandle sh, String table, String keyCol) throws SQLException
	{
		return queryInt(sh, 0, "SELECT MAX(" + keyCol + ") FROM " + table) + 1;
	}

	// the calls the server plugins make

	public int update(SessionHandle sh, RavaQuery rq) throws TransactionException
	{
		try
		{
			return exec(sh, rq.getQueryString(), rq.getArgs());
		}
		catch (SQLException e)
		{
			throw new TransactionException(1, new String[] { e.getMessage() }, e);
		}
	}

	/** the column col of the first row, or def */
	public String getQueryResultAsString(SessionHandle sh, String col, String def, RavaQuery rq) throws TransactionException
	{
		try
		{
			String[][] names = new String[1][];
			Vector<Object[]> rows = query(sh, rq.getQueryString(), rq.getArgs(), names);
			if (rows.size() == 0) return def;
			int idx = 0;
			for (int i = 0; i < names[0].length; i++)
			{
				if (names[0][i].equalsIgnoreCase(col)) idx = i;
			}
			Object o = rows.get(0)[idx];
			return o != null ? o.toString() : def;
		}
		catch (SQLException e)
		{
			throw new TransactionException(1, new String[] { e.getMessage() }, e);
		}
	}

	public int getQueryResultAsSize(SessionHandle sh, String query) throws TransactionException
	{
		try
		{
			return query(sh, query).size();
		}
		catch (SQLException e)
		{
			throw new TransactionException(1, new String[] { e.getMessage() }, e);
		}
	}

	/** the rows as DataObjects whose header holds the column labels */
	public RMIEnumerationInterface getQueryResultAsDataEnumeration(SessionHandle sh, RavaQuery rq, boolean free, Object data, boolean wait) throws TransactionException, RemoteException
	{
		try
		{
			String[][] names = new String[1][];
			Vector<Object[]> rows = query(sh, rq.getQueryString(), rq.getArgs(), names);
			DataObject header = new DataObject(names[0].length, 0);
			for (int i = 0; i < names[0].length; i++) header.setCol(i, names[0][i]);
			Vector v = new Vector();
			for (Object[] row : rows)
			{
				DataObject d = new DataObject(header);
				for (int i = 0; i < row.length; i++) d.setCol(i, row[i]);
				v.add(d);
			}
			return new RMIEnumerationBuffer(v.elements());
		}
		catch (SQLException e)
		{
			throw new TransactionException(1, new String[] { e.getMessage() }, e);
		}
	}
}
