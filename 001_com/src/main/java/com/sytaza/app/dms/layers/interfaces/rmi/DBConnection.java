/*
 * Declares the remote calls on one database connection. Every method throws RemoteException, as
 * java.rmi.Remote interfaces require, so any call can fail in transport. Connection-state and
 * transaction calls sit beside query helpers. Those helpers take String arguments and hand back a
 * result as one typed value, an array, a size, an update count, a DataObject or a remote
 * enumeration. Every helper also takes a DBConnection argument besides the connection it is called
 * on.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.ConnectionHandle;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;

public interface DBConnection extends Remote {

    public boolean isConnected() throws RemoteException;

    public void closeConnection() throws RemoteException, SQLException;

    public boolean isFree() throws RemoteException;

    public void setFree(boolean isFree) throws RemoteException;

    /**
     * The transaction calls declare TransactionException alongside RemoteException, so callers
     * must handle a transport failure and a transaction failure separately.
     */
    public void startTransaction() throws RemoteException, TransactionException;

    public void commit() throws RemoteException, TransactionException;

    public void rollback() throws RemoteException, TransactionException;

    public String getConnectionInfo() throws RemoteException;

    /**
     * getQueryResultAsInt takes a defaultValue of its result type, and the Date and String forms
     * take a value of their own result type in the same position.
     */
    public int getQueryResultAsInt(DBConnection connection, String query, int defaultValue, String string) throws RemoteException;

    public Date getQueryResultAsDate(DBConnection connection, String string, Date date, String string2) throws RemoteException;

    public String getQueryResultAsString(DBConnection connection, String string, String string2, String string3) throws RemoteException;

    public int[] getQueryResultAsIntArray(DBConnection connection, String string, String string2) throws RemoteException;

    public String[] getQueryResultAsStringArray(DBConnection connection, String string, String string2) throws RemoteException;

    public String[] getQueryResultAsStringArray(DBConnection connection, String[] strings, String string, String string2) throws RemoteException;

    public int getQueryResultAsSize(DBConnection connection, String query) throws RemoteException;

    public int update(DBConnection connection, String string) throws RemoteException;

    public DataObject getQueryResultAsDataObject(DBConnection connection, String string) throws RemoteException;

    /**
     * Unlike the other helpers, this one returns an RMIEnumerationInterface. It also takes a
     * ConnectionHandle, a free flag, a DataObject and two int values.
     */
    public RMIEnumerationInterface getQueryResultAsDataEnumeration(DBConnection connection, ConnectionHandle connectionHandle, String string, boolean isFree, DataObject data, int i, int i2) throws RemoteException;

}
