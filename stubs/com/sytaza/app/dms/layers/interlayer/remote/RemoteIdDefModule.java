/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.sessions.SessionHandle;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.IdDefModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class RemoteIdDefModule implements IdDefModule
{
	private final LocalLayer2 ll2;

	public RemoteIdDefModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String[] getNextIdSet(SessionHandle sessionHandle, int typeName, String lablePrinter, Boolean getSystem) throws RemoteException
	{
		throw new UnsupportedOperationException("getNextIdSet");
	}

	public boolean containsEmptyId(SessionHandle sessionHandle, int idDefKey) throws RemoteException
	{
		throw new UnsupportedOperationException("containsEmptyId");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "IdDefModule";
	}

}
