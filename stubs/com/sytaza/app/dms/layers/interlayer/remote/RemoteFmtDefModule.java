/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.sessions.SessionHandle;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.FmtDefModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.modules.document.BasicDocumentData;

public class RemoteFmtDefModule implements FmtDefModule
{
	private final LocalLayer2 ll2;

	public RemoteFmtDefModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String getFilter(SessionHandle sessionHandle, int filter) throws RemoteException
	{
		try
		{
			return (String)BasicDocumentData.value(ll2, "SELECT Filter FROM FmtDef WHERE FmtKey=?", filter);
		}
		catch (Exception e)
		{
			throw new RemoteException("getFilter", e);
		}
	}

	public String getName(SessionHandle sessionHandle, int nameKey) throws RemoteException
	{
		try
		{
			return (String)BasicDocumentData.value(ll2, "SELECT FmtDescr FROM FmtDef WHERE FmtKey=?", nameKey);
		}
		catch (Exception e)
		{
			throw new RemoteException("getName", e);
		}
	}

	public int[] getFormatIds(SessionHandle sessionHandle, String filter) throws Exception
	{
		throw new UnsupportedOperationException("getFormatIds");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "FmtDefModule";
	}

}
