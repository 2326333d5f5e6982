/*
 * Client-side proxy for SQL work. Transactions, updates and queries are each sent through the
 * inherited transport with a function id, and query results come back as a batched enumeration
 * rather than as rows.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.SQLModule;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;

public class ClientProxySQLModule extends ClientProxy implements SQLModule {
  
  public ClientProxySQLModule() {
  }

  /**
   * Checks TransactionException before RemoteException; any other reply, null included, is
   * returned for the caller to cast.
   */
  protected Object doTransactionFunc(int funcId, Object[] args) throws RemoteException,TransactionException {
    Object rv = getTransport().execute(funcId,args);
    if (rv==null) {
      return null;
    } else if (TransactionException.class.isAssignableFrom(rv.getClass())) {
      throw (TransactionException)rv;
    } else if (RemoteException.class.isAssignableFrom(rv.getClass())) {
      throw (RemoteException)rv;
    }
    return rv;
  }

  public SessionHandle startTransaction(SessionHandle sh) throws RemoteException,TransactionException {
    return (SessionHandle)doTransactionFunc(START_TRANSACTION,new Object[] {sh});
  }

  public void commit(SessionHandle sh) throws RemoteException,TransactionException {
    doTransactionFunc(COMMIT,new Object[] {sh});
  }

  public void rollback(SessionHandle sh) throws RemoteException,TransactionException {
    doTransactionFunc(ROLLBACK,new Object[] {sh});
  }

  public int update(SessionHandle sh, String query) throws RemoteException,TransactionException {
    // The reply must be an Integer; its value is returned as the update result.
    return ((Integer)doTransactionFunc(UPDATE,new Object[] {sh,query})).intValue();
  }
  
  public RMIEnumerationInterface getQueryResultAsDataEnumeration(SessionHandle sh, String query) throws RemoteException,TransactionException {
    // The server replies with an int key for the enumeration. The new ClientProxyRMIEnumeration
    // reuses this proxy's transport and the session handle to fetch rows in batches, and its size
    // stays -1 until the first fetch.
    return new ClientProxyRMIEnumeration(getTransport(),sh,
      ((Integer)doTransactionFunc(GET_QUERY_RESULT_AS_DATA_ENUMERATION,new Object[]{sh,query})).intValue()
    );
  }

  public String getConnectionInfo(SessionHandle sh) throws RemoteException {
    return (String)doRemoteFunc(GET_CONNECTION_INFO,new Object[]{sh});
  }

  public String getInfo() {
    return "";
  }
}
