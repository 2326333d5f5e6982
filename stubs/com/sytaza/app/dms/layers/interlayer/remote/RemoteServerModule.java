/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.LogSearch;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionModule;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaStringData;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;
import com.sytaza.app.dms.layers.interfaces.rmi.ServerModule;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class RemoteServerModule implements ServerModule
{
	private final LocalLayer2 ll2;

	public RemoteServerModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	private SessionModule.Entry entry(SessionHandle sh) throws RemoteException
	{
		SessionModule.Entry e = ll2.sessionModule.get(sh);
		if (e == null) throw new RemoteException("Session not valid", new SessionException(3006));
		return e;
	}

	private static boolean any(String v)
	{
		return v == null || v.trim().length() == 0 || v.trim().equals("*");
	}

	/** " AND (col LIKE ? OR ...)" for a comma list of values with * wildcards; nothing for "*" */
	private static void like(StringBuilder sql, Vector args, String col, String v)
	{
		if (any(v)) return;
		String[] parts = v.split(",");
		sql.append(" AND (");
		for (int i = 0; i < parts.length; i++)
		{
			sql.append(i > 0 ? " OR " : "").append(col).append(" LIKE ?");
			args.add(parts[i].trim().replace('*', '%'));
		}
		sql.append(")");
	}

	private int count(String where, Object... args) throws RemoteException
	{
		try
		{
			return ll2.connectionModule.queryInt(null, 0, "SELECT COUNT(*) FROM Log" + where, args);
		}
		catch (SQLException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	private String env(String var) throws RemoteException
	{
		try
		{
			return ll2.connectionModule.queryString(null, null, "SELECT Val FROM Env WHERE Var=?", var);
		}
		catch (SQLException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	private void setEnv(String var, String val) throws SQLException
	{
		ll2.connectionModule.exec(null, "DELETE FROM Env WHERE Var=?", var);
		ll2.connectionModule.exec(null, "INSERT INTO Env (Var, Val) VALUES (?, ?)", var, val);
	}

	public String getInfo(SessionHandle session) throws java.rmi.RemoteException
	{
		return "ServerModule";
	}

	/** the log action of a session's opening */
	public static final String LOGIN = "Login";

	/** a log row of the session without a document (a login); a failure only printed */
	public void log(SessionHandle session, String action, String message)
	{
		try
		{
			writeLogMessages(session, action, message, -1, null, null, null);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/** called as (session, action, message, docKey, docID, docRev, docStatus); a null docID/docRev is taken from the document; the new log key */
	public String writeLogMessages(SessionHandle session, String action, String message, int docKey, String docID, String docRev, String docStatus) throws java.rmi.RemoteException
	{
		SessionModule.Entry e = entry(session);
		try
		{
			if (docID == null || docRev == null)
			{
				Vector<Object[]> d = ll2.connectionModule.query(null, "SELECT DocID, DocRev FROM Document WHERE DocKey=?", docKey);
				if (d.size() > 0)
				{
					if (docID == null) docID = (String)d.get(0)[0];
					if (docRev == null) docRev = (String)d.get(0)[1];
				}
			}
			synchronized (this)
			{
				int key = ll2.connectionModule.nextKey(null, "Log", "LogKey");
				long now = System.currentTimeMillis();
				ll2.connectionModule.exec(null, "INSERT INTO Log (LogKey, LogDate, LogTime, UserKey, Action, DocKey, DocID, DocRev, DocStatus, Message) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					key, new java.sql.Date(now), new java.sql.Time(now), e.userKey, action, docKey, docID, docRev, docStatus, message);
				return "" + key;
			}
		}
		catch (SQLException ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
	}

	/**
	 * Called as (session, user keys or null, action, date from, date to, docID, docRev); "*" or
	 * empty is any value, dates are year-month-day. One row a log entry: date, time, user key,
	 * action, docID, docRev, message.
	 */
	public RavaRavaDataData searchLogMessages(SessionHandle session, int[] users, String action, String dateFrom, String dateTo, String docId, String docRev) throws java.rmi.RemoteException
	{
		entry(session);
		StringBuilder sql = new StringBuilder("SELECT LogKey, LogDate, LogTime, UserKey, Action, DocID, DocRev, Message FROM Log WHERE 1=1");
		Vector args = new Vector();
		if (users != null && users.length > 0)
		{
			sql.append(" AND UserKey IN (");
			for (int i = 0; i < users.length; i++)
			{
				sql.append(i > 0 ? ", ?" : "?");
				args.add(users[i]);
			}
			sql.append(")");
		}
		like(sql, args, "Action", action);
		like(sql, args, "DocID", docId);
		like(sql, args, "DocRev", docRev);
		try
		{
			if (!any(dateFrom))
			{
				sql.append(" AND LogDate >= ?");
				args.add(java.sql.Date.valueOf(dateFrom.trim()));
			}
			if (!any(dateTo))
			{
				sql.append(" AND LogDate <= ?");
				args.add(java.sql.Date.valueOf(dateTo.trim()));
			}
			sql.append(" ORDER BY LogKey");
			RavaRavaDataData ret = new RavaRavaDataData("LogMessages");
			for (Object[] r : ll2.connectionModule.query(null, sql.toString(), args.toArray()))
			{
				RavaRavaDataData row = new RavaRavaDataData("" + r[0]);
				row.add(new RavaStringData("Date", r[1] != null ? r[1].toString() : ""));
				row.add(new RavaStringData("Time", r[2] != null ? r[2].toString() : ""));
				row.add(new RavaIntegerData("User", r[3] != null ? ((Number)r[3]).intValue() : 0));
				row.add(new RavaStringData("Action", (String)r[4]));
				row.add(new RavaStringData("DocID", (String)r[5]));
				row.add(new RavaStringData("DocRev", (String)r[6]));
				row.add(new RavaStringData("Message", (String)r[7]));
				ret.add(row);
			}
			return ret;
		}
		catch (SQLException | IllegalArgumentException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public String testSearch(SessionHandle session, LogSearch script) throws RemoteException
	{
		throw new UnsupportedOperationException("testSearch");
	}

	public UserInfo[] getLogUsers(SessionHandle session, String selector) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getLogUsers");
	}

	public Integer getNumberOfLogs(SessionHandle session) throws java.rmi.RemoteException
	{
		entry(session);
		return count("");
	}

	public String[] getAllMessages(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getAllMessages");
	}

	public Integer getNumberOfMessagesToday(SessionHandle session) throws java.rmi.RemoteException
	{
		entry(session);
		return count(" WHERE LogDate=?", new java.sql.Date(System.currentTimeMillis()));
	}

	public Integer getNumberOfExceptionMessages(SessionHandle session) throws java.rmi.RemoteException
	{
		entry(session);
		return count(" WHERE UPPER(Message) LIKE 'ERROR%'");
	}

	public Integer getNumberOfExceptionMessagesToday(SessionHandle session) throws java.rmi.RemoteException
	{
		entry(session);
		return count(" WHERE UPPER(Message) LIKE 'ERROR%' AND LogDate=?", new java.sql.Date(System.currentTimeMillis()));
	}

	public void configureLogSizeDaemon(SessionHandle session, Boolean enabled, Integer maxSize, String LogArchiveFileName) throws java.rmi.RemoteException
	{
		// the log size daemon keeps the Log table within Env MaxLogSize rows; off is no limit (-1)
		entry(session);
		try
		{
			setEnv("MaxLogSize", "" + (Boolean.TRUE.equals(enabled) && maxSize != null ? maxSize.intValue() : -1));
			setEnv("LogArchiveFileName", LogArchiveFileName);
		}
		catch (SQLException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public String isLogSizeDaemonRunning(SessionHandle session) throws java.rmi.RemoteException
	{
		String max = getMaxLogSize(session);
		return "" + (max != null && Integer.parseInt(max.trim()) > 0);
	}

	public String getMaxLogSize(SessionHandle session) throws java.rmi.RemoteException
	{
		entry(session);
		String max = env("MaxLogSize");
		return max != null ? max : "-1";
	}

	public String getLogArchiveFileName(SessionHandle session) throws java.rmi.RemoteException
	{
		entry(session);
		return env("LogArchiveFileName");
	}

	public Vector logKeys(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logKeys");
	}

	public Vector logDates(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logDates");
	}

	public Vector logTimes(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logTimes");
	}

	public Vector logUsers(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logUsers");
	}

	public Vector logActions(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logActions");
	}

	public Vector logDocids(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logDocids");
	}

	public Vector logDocrevs(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logDocrevs");
	}

	public Vector logMessages(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logMessages");
	}

	public String[] getLogActions(SessionHandle session) throws java.rmi.RemoteException
	{
		entry(session);
		try
		{
			// what the server logs itself (logins, each document operation), and what clients wrote
			java.util.TreeSet<String> ret = new java.util.TreeSet<String>();
			ret.add(LOGIN);
			for (int i = 2; i < DMSConstants.EVENT_DESCRIPTION.length; i++) ret.add(DMSConstants.EVENT_DESCRIPTION[i]);
			for (Object[] r : ll2.connectionModule.query(null, "SELECT DISTINCT Action FROM Log WHERE Action IS NOT NULL")) ret.add((String)r[0]);
			return ret.toArray(new String[ret.size()]);
		}
		catch (SQLException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public void clearCache(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("clearCache");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getInfo");
	}

}
