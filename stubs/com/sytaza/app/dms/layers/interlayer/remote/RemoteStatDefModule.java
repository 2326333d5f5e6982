/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.RecordStatDef;
import com.sytaza.app.sessions.SessionHandle;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.StatDefModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.modules.document.BasicDocumentData;
import java.util.List;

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
		throw new UnsupportedOperationException("getStatusDef");
	}

	public RecordStatDef[] getStatusDef(SessionHandle sh, int level) throws RemoteException,Exception
	{
		throw new UnsupportedOperationException("getStatusDef");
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
