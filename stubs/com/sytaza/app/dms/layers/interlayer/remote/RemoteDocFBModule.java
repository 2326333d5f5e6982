/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.simple.RavaDate;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.DocFBModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class RemoteDocFBModule implements DocFBModule
{
	private final LocalLayer2 ll2;

	public RemoteDocFBModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public int[] getFBKeys(SessionHandle sessionHandle, int docID) throws RemoteException
	{
		throw new UnsupportedOperationException("getFBKeys");
	}

	public RavaDate getFBDate(SessionHandle sessionHandle, int key) throws RemoteException
	{
		throw new UnsupportedOperationException("getFBDate");
	}

	public String docFBGetText(SessionHandle sessionHandle, int key) throws RemoteException
	{
		throw new UnsupportedOperationException("docFBGetText");
	}

	public UserInfo docFBGetGivenBy(SessionHandle sessionHandle, int key) throws RemoteException
	{
		throw new UnsupportedOperationException("docFBGetGivenBy");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "DocFBModule";
	}

}
