package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.RMIEnumerationInterface;

/**
 * startTransaction returns a SessionHandle. commit, rollback, update and
 * getQueryResultAsDataEnumeration take that handle as their transaction argument.
 */
public interface SQLModule extends SolrivexModule
{
				// The first integer is used to identify the funchannel
				public static final int START_TRANSACTION = 1300;
				public static final int COMMIT = 1301;
				public static final int ROLLBACK = 1302;
				public static final int UPDATE = 1303;
				public static final int GET_QUERY_RESULT_AS_DATA_ENUMERATION = 1304;
				public static final int GET_CONNECTION_INFO = 1305;

				/**
				 * Six ids, 1300..1305, all assigned, so any id in this range names a function.
				 */
				public static final int FUNCID_MIN = 1300;
				/**
				 * Must equal GET_CONNECTION_INFO. A new id takes 1306 and has to stay below
				 * SearchModule's FUNCID_MIN of 1400.
				 */
				public static final int FUNCID_MAX = 1305;

				/**
					* Verifies if the user has a SQL violator privilege. Violator means that 
					* he might compromise the database thru permanent or temporary damage (causing database 
					* down)  either security, data corruption or bypass document security behaviour.
					* */
				public SessionHandle startTransaction (SessionHandle session) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException;

				/**
					* Commits the transaction and closes the connection. Thus the parameter transaction
					* does nothing really.
					* */
				public void commit (SessionHandle transaction) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException;

				/**
					* Rolls back the transaction and closed the connection. Thus the parameter transaction
					* does nothing really.
					* */
				public void rollback (SessionHandle transaction) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException;

				/**
					* @param sql String the SQL database UPDATE query.
					* @return the number of rows modified.
					* */
				public int update (SessionHandle transaction, String sql) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException;

				/**
					* Simpler version of the one in DBAccess that returns the result
					* as a Vector of Vectors (Vector of rows) The elements are Strings.
					* @param transaction SessionHandle the transaction to use.
					* @param query String the sql select query
					* @return RMIEnumeration the RMI enumeration. Actually well only return
					* RMIEnumeration; NetEnumeration is only used internally in server side.
					* */
				public RMIEnumerationInterface getQueryResultAsDataEnumeration (SessionHandle transaction, String query) throws java.rmi.RemoteException, com.sytaza.app.dms.layers.interlayer.TransactionException, Exception;

				/**
					* Returns the URL where connection was made.
					* */
				public String getConnectionInfo(SessionHandle session) throws java.rmi.RemoteException;

}
