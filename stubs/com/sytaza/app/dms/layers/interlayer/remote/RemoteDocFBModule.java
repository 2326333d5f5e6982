/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.simple.RavaDate;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.DocFBModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.modules.document.BasicDocumentData;
import java.util.List;

public class RemoteDocFBModule implements DocFBModule
{
	private final LocalLayer2 ll2;

	public RemoteDocFBModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	/** The feedback keys of the document. */
	public int[] getFBKeys(SessionHandle sessionHandle, int docID) throws RemoteException
	{
		List<Object[]> r = rows("SELECT FBKey FROM DocFeedBack WHERE DocKey=? ORDER BY FBKey", docID);
		int[] ret = new int[r.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = BasicDocumentData.intValue(r.get(i)[0], 0);
		return ret;
	}

	public RavaDate getFBDate(SessionHandle sessionHandle, int key) throws RemoteException
	{
		Object o = one("FBDate", key);
		return o == null ? null : new RavaDate(new java.util.Date(((java.sql.Timestamp)o).getTime()));
	}

	public String docFBGetText(SessionHandle sessionHandle, int key) throws RemoteException
	{
		return (String)one("FBText", key);
	}

	public UserInfo docFBGetGivenBy(SessionHandle sessionHandle, int key) throws RemoteException
	{
		try
		{
			return BasicDocumentData.getUser(ll2, BasicDocumentData.intValue(one("FBUserKey", key), -1));
		}
		catch (java.sql.SQLException e)
		{
			throw new RemoteException("docFBGetGivenBy", e);
		}
	}

	private List<Object[]> rows(String sql, Object... args) throws RemoteException
	{
		try
		{
			return BasicDocumentData.query(ll2, sql, args);
		}
		catch (java.sql.SQLException e)
		{
			throw new RemoteException(sql, e);
		}
	}

	/** A column of the feedback with this key. */
	private Object one(String col, int key) throws RemoteException
	{
		List<Object[]> r = rows("SELECT " + col + " FROM DocFeedBack WHERE FBKey=?", key);
		return r.isEmpty() ? null : r.get(0)[0];
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "DocFBModule";
	}

}
