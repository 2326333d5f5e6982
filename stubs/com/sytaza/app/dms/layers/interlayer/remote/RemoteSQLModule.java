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

	/** the SQL editor runs the typed SQL as it is, for admin sessions only */
	private void admin(SessionHandle sh) throws java.rmi.RemoteException
	{
		if (!ll2.remoteSessionModule.verifyAdminSession(sh)) throw new java.rmi.RemoteException("no admin session", new com.sytaza.app.dms.layers.interlayer.SessionException(3013));
	}

	private static com.sytaza.app.dms.layers.interlayer.TransactionException fault(java.sql.SQLException e)
	{
		return new com.sytaza.app.dms.layers.interlayer.TransactionException(1, new String[] { e.getMessage() }, e);
	}

	public SessionHandle startTransaction(SessionHandle session) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException
	{
		admin(session);
		ll2.connectionModule.startTransaction(session);
		return session;
	}

	public void commit(SessionHandle transaction) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException
	{
		ll2.connectionModule.commit(transaction);
	}

	public void rollback(SessionHandle transaction) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException
	{
		ll2.connectionModule.rollback(transaction);
	}

	public int update(SessionHandle transaction, String sql) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException
	{
		admin(transaction);
		try
		{
			return ll2.connectionModule.exec(transaction, sql);
		}
		catch (java.sql.SQLException e)
		{
			throw fault(e);
		}
	}

	public RMIEnumerationInterface getQueryResultAsDataEnumeration(SessionHandle transaction, String query) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException, Exception
	{
		admin(transaction);
		return ll2.connectionModule.getQueryResultAsDataEnumeration(transaction, new com.sytaza.app.connectionpool.RavaQuery(query), true, null, false);
	}

	public String getConnectionInfo(SessionHandle session) throws java.rmi.RemoteException
	{
		admin(session);
		return ll2.getDatabaseID() + (ll2.connectionModule.inTransaction(session) ? " (in transaction)" : "");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "SQLModule";
	}

}
