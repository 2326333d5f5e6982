/* Stand-in: base of the server core's table helpers; database errors reach callers unchecked. */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.interlayer.remote.RemoteConnectionModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

import java.sql.SQLException;
import java.util.Vector;

public abstract class Table
{
	protected final LocalLayer2 ll2;

	protected Table(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	private RemoteConnectionModule db()
	{
		return ll2.connectionModule;
	}

	protected Vector<Object[]> query(SessionHandle sh, String sql, Object... args)
	{
		try
		{
			return db().query(sh, sql, args);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	protected int queryInt(SessionHandle sh, int def, String sql, Object... args)
	{
		try
		{
			return db().queryInt(sh, def, sql, args);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	protected String queryString(SessionHandle sh, String def, String sql, Object... args)
	{
		try
		{
			return db().queryString(sh, def, sql, args);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	protected static boolean bool(Object o)
	{
		return o instanceof Number ? ((Number)o).intValue() != 0 : o != null && (o.toString().equals("1") || o.toString().equalsIgnoreCase("true"));
	}
}
