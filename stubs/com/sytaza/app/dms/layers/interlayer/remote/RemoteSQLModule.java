/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.RMIEnumerationInterface;
import com.sytaza.app.dms.layers.interfaces.rmi.SQLModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class RemoteSQLModule implements SQLModule
{
	private final LocalLayer2 ll2;

	public RemoteSQLModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public SessionHandle startTransaction(SessionHandle session) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException
	{
		throw new UnsupportedOperationException("startTransaction");
	}

	public void commit(SessionHandle transaction) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException
	{
		throw new UnsupportedOperationException("commit");
	}

	public void rollback(SessionHandle transaction) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException
	{
		throw new UnsupportedOperationException("rollback");
	}

	public int update(SessionHandle transaction, String sql) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException
	{
		throw new UnsupportedOperationException("update");
	}

	public RMIEnumerationInterface getQueryResultAsDataEnumeration(SessionHandle transaction, String query) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException, Exception
	{
		throw new UnsupportedOperationException("getQueryResultAsDataEnumeration");
	}

	public String getConnectionInfo(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getConnectionInfo");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "SQLModule";
	}

}
