/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.RecordStatDef;
import com.sytaza.app.sessions.SessionHandle;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.StatDefModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.modules.document.BasicDocumentData;
import java.util.List;

/**
 * Answers each status-definition call with a direct SQL query on the StatDef table through
 * BasicDocumentData.query, and turns any query failure into a RemoteException that carries the SQL
 * text. The session handle is never read, getStats ignores changeType, and a missing row gives
 * null, -1 or 0/false depending on the method.
 */
public class RemoteStatDefModule implements StatDefModule
{
	private final LocalLayer2 ll2;

	public RemoteStatDefModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String[] getStats(SessionHandle sh, int level, int changeType) throws RemoteException
	{
		List<Object[]> rows = rows("SELECT StatName FROM StatDef WHERE TypeKey=? ORDER BY StatLevel", level);
		String[] ret = new String[rows.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = (String)rows.get(i)[0];
		return ret;
	}

	public int getLevel(SessionHandle sh, int level, String statname) throws RemoteException
	{
		return BasicDocumentData.intValue(one("StatLevel", level, statname), -1);
	}

	public String getShortName(SessionHandle sh, int level, int changeType) throws RemoteException
	{
		List<Object[]> rows = rows("SELECT StatName FROM StatDef WHERE TypeKey=? AND StatLevel=?", level, changeType);
		return rows.isEmpty() ? null : (String)rows.get(0)[0];
	}

	public String getLongName(SessionHandle sh, int level, String statname) throws RemoteException
	{
		return (String)one("StatDescr", level, statname);
	}

	public boolean isLoginOnly(SessionHandle sh, int level, String statname) throws RemoteException
	{
		return BasicDocumentData.intValue(one("LoginOnly", level, statname), 0) != 0;
	}

	public boolean isNewRev(SessionHandle sh, int level, String statname) throws RemoteException
	{
		return BasicDocumentData.intValue(one("NewRevision", level, statname), 0) != 0;
	}

	public int getDropLevel(SessionHandle sh, int level, String statname) throws RemoteException
	{
		return BasicDocumentData.intValue(one("DropLevel", level, statname), 0);
	}

	public boolean isRevRelease(SessionHandle sh, int level, String statname) throws RemoteException
	{
		return BasicDocumentData.intValue(one("RevRelStat", level, statname), 0) != 0;
	}

	public boolean isOrigRelease(SessionHandle sh, int level, String statname) throws RemoteException
	{
		return BasicDocumentData.intValue(one("OrigRelStat", level, statname), 0) != 0;
	}

	public RecordStatDef getStatusDef(SessionHandle sh, int level, String statname) throws RemoteException
	{
		List<Object[]> r = rows(STAT + " WHERE TypeKey=? AND StatName=?", level, statname);
		return r.isEmpty() ? null : record(r.get(0));
	}

	/** The type's statuses in level order. */
	public RecordStatDef[] getStatusDef(SessionHandle sh, int level) throws RemoteException,Exception
	{
		List<Object[]> r = rows(STAT + " WHERE TypeKey=? ORDER BY StatLevel", level);
		RecordStatDef[] ret = new RecordStatDef[r.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = record(r.get(i));
		return ret;
	}

	private static final String STAT = "SELECT TypeKey, StatLevel, StatName, StatDescr, NewRevision, OrigRelStat, RevRelStat, LoginOnly, DropLevel FROM StatDef";

	private static RecordStatDef record(Object[] r)
	{
		RecordStatDef d = new RecordStatDef();
		d.typeKey = BasicDocumentData.intValue(r[0], -1);
		d.statLevel = BasicDocumentData.intValue(r[1], -1);
		d.statName = (String)r[2];
		d.statDescr = (String)r[3];
		d.isNewRev = BasicDocumentData.intValue(r[4], 0) != 0;
		d.isOrigRelStat = BasicDocumentData.intValue(r[5], 0) != 0;
		d.isRevRelStat = BasicDocumentData.intValue(r[6], 0) != 0;
		d.isLoginOnly = BasicDocumentData.intValue(r[7], 0) != 0;
		d.dropLevel = BasicDocumentData.intValue(r[8], -1);
		return d;
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "StatDefModule";
	}


	private List<Object[]> rows(String sql, Object... args) throws RemoteException
	{
		try
		{
			return BasicDocumentData.query(ll2, sql, args);
		}
		catch (Exception e)
		{
			throw new RemoteException(sql, e);
		}
	}

	/** One column of the type's status with this name. */
	private Object one(String col, int typeKey, String statName) throws RemoteException
	{
		List<Object[]> r = rows("SELECT " + col + " FROM StatDef WHERE TypeKey=? AND StatName=?", typeKey, statName);
		return r.isEmpty() ? null : r.get(0)[0];
	}
}
