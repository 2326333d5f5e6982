/* Stand-in: the host's JDBC connection pool module (embedded H2 by default).
 * ini keys: JDBC_DRIVER_URL (e.g. jdbc:h2:${ini.dir}/data/auric), JDBC_USERNAME, JDBC_PASSWORD,
 * JDBC_CONNECTIONS (most idle connections kept, default 10), plus the SQL_* keys AuricIniReader reads.
 */
package com.sytaza.app.connectionpool;

import com.sytaza.app.framework.server.ModuleException;
import com.sytaza.app.framework.server.ModuleTools;
import com.sytaza.app.framework.server.SolrivexModule;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

public class ConnectionPool extends SolrivexModule
{
	private final Vector idle = new Vector();
	private final int maxIdle;
	private boolean closed = false;

	public ConnectionPool(ModuleTools mt) throws ModuleException
	{
		this.mt = mt;
		if (mt.getString("JDBC_DRIVER_URL") == null)
		{
			throw new ModuleException(8002, new String[] { mt.getGivenName(), "JDBC_DRIVER_URL" });
		}
		int n = 10;
		try
		{
			n = Integer.parseInt(mt.getString("JDBC_CONNECTIONS", "10"));
		}
		catch (NumberFormatException nfe)
		{
		}
		maxIdle = n;
		try
		{
			releaseConnection(getConnection());
		}
		catch (SQLException e)
		{
			throw new ModuleException(8000, new String[] { mt.getGivenName() }, e);
		}
		mt.log0("connected to " + mt.getString("JDBC_DRIVER_URL"));
	}

	/** an open connection in auto-commit mode; give it back with releaseConnection. None opens once destroy has begun. */
	public Connection getConnection() throws SQLException
	{
		synchronized (idle)
		{
			if (closed) throw new SQLException("connection pool " + getName() + " is closed");
			while (idle.size() > 0)
			{
				Connection c = (Connection)idle.remove(idle.size() - 1);
				if (!c.isClosed()) return c;
			}
			return DriverManager.getConnection(mt.getString("JDBC_DRIVER_URL"), mt.getString("JDBC_USERNAME", ""), mt.getString("JDBC_PASSWORD", ""));
		}
	}

	public void releaseConnection(Connection c)
	{
		if (c == null) return;
		try
		{
			if (c.isClosed()) return;
			if (!c.getAutoCommit())
			{
				c.rollback();
				c.setAutoCommit(true);
			}
			synchronized (idle)
			{
				if (!closed && idle.size() < maxIdle)
				{
					idle.add(c);
					return;
				}
			}
			c.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/** closes the idle connections; the embedded database closes with its last connection */
	public void destroy()
	{
		synchronized (idle)
		{
			closed = true;
			for (int i = 0; i < idle.size(); i++)
			{
				try
				{
					((Connection)idle.get(i)).close();
				}
				catch (SQLException e)
				{
				}
			}
			idle.clear();
		}
	}
}
