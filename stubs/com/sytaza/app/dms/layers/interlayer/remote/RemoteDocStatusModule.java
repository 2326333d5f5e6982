/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.DocumentStatus;
import com.sytaza.app.sessions.SessionHandle;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.DocStatusModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class RemoteDocStatusModule implements DocStatusModule
{
	private final LocalLayer2 ll2;

	public RemoteDocStatusModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public DocumentStatus[] getDocumentStatus(SessionHandle sessionHandle, int typeKey) throws RemoteException
	{
		throw new UnsupportedOperationException("getDocumentStatus");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "DocStatusModule";
	}

}
