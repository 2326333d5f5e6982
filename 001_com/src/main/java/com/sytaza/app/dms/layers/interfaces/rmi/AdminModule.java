/*
 * Declares the administration calls on the server's stored definitions: raw queries, updates and
 * batches, transactions, sequence numbers, and create, modify and delete calls for data, value,
 * group, group-user and user definitions. Every method takes a SessionHandle, and beginTransaction
 * also returns one, so a transaction is carried as a handle through the later calls. Listing calls
 * return an RMIEnumerationInterface instead of a collection, while definition changes report
 * success as a boolean. TransactionException is declared on most calls; one sequence overload
 * declares SequenceException and the other plain Exception.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.layers.interlayer.SequenceException;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.RMIEnumerationInterface;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Administration of the server's definitions: SQL in transactions, sequences and the user, group and data definitions.
 */
public interface AdminModule extends SolrivexModule
{
	/** Levels of a data basket's default configuration. */
	public enum BASKET_CONFIG { NORMAL, HIGH, TOP, KEY, IGNORE_TYPES, IGNORE }

	/**
	 * A query is a plain String here, while executeUpdate takes a RavaQuery and executeBatch a raw
	 * Vector whose element type the signature leaves open.
	 */
	public RMIEnumerationInterface executeQuery(SessionHandle sh, String query) throws RemoteException, TransactionException;
	public int executeUpdate(SessionHandle sh, RavaQuery query) throws RemoteException, TransactionException;
	public int[] executeBatch(SessionHandle sh, Vector batch) throws RemoteException, TransactionException;
	/**
	 * Returns a SessionHandle for the transaction; endTransaction and cancelTransaction each take
	 * a handle to close it one way or the other.
	 */
	public SessionHandle beginTransaction(SessionHandle sh) throws RemoteException, TransactionException;
	public void endTransaction(SessionHandle sh) throws RemoteException, TransactionException;
	public void cancelTransaction(SessionHandle sh) throws RemoteException, TransactionException;
	/**
	 * Two overloads pick the sequence by int or by String; the String form declares Exception, so
	 * its callers must catch broadly.
	 */
	public int getNextSequenceValue(int sequ, SessionHandle sh) throws RemoteException, SequenceException;
	public int getNextSequenceValue(String sequ, SessionHandle sh) throws Exception;
	public RMIEnumerationInterface getDataDefs(SessionHandle sh) throws RemoteException, TransactionException;
	public RMIEnumerationInterface getValueDatas(SessionHandle sh) throws RemoteException, TransactionException;
	/**
	 * createDataDef and modifyDataDef share one list of 17 parameters keyed by dataKey. The flags
	 * are the same seven that DatasPanel edits, but here searchable comes before required, and
	 * since both are booleans a swapped call still compiles.
	 */
	public boolean createDataDef( SessionHandle sh, int dataKey, String dataLabel, String dataType, String dataFormat, String dataValues, String dataDefault, String tbName, boolean visible, boolean searchable, boolean required, boolean restricted, String viewGroups, String editGroups, boolean primary, boolean multiselect, boolean sorted) throws RemoteException, TransactionException;
	public boolean modifyDataDef( SessionHandle sh, int dataKey, String dataLabel, String dataType, String dataFormat, String dataValues, String dataDefault, String tbName, boolean visible, boolean searchable, boolean required, boolean restricted, String viewGroups, String editGroups, boolean primary, boolean multiselect, boolean sorted) throws RemoteException, TransactionException;
	public boolean deleteDataDef(SessionHandle sh, int key) throws RemoteException, TransactionException;
	public boolean setDocDatas(SessionHandle sh, int key, String oldValue, String newValue) throws RemoteException, TransactionException;
	public boolean deleteValueDatas(SessionHandle sh, int key) throws RemoteException, TransactionException;
	/**
	 * Adds one value with an extraKey, while deleteValueDatas above takes only the key and no
	 * value.
	 */
	public boolean addValueData(SessionHandle sh, int key, String value, int extraKey) throws RemoteException, TransactionException;
	public RMIEnumerationInterface getGroupDefs(SessionHandle sh) throws RemoteException, TransactionException;
	public String getAdminGroupName(SessionHandle sh) throws RemoteException, TransactionException;
	/**
	 * Overloaded with and without adminType, the same split as verifyAdminSession in Layer4.
	 */
	public String getAdminGroups(SessionHandle sh) throws RemoteException, TransactionException;
	public String getAdminGroups(SessionHandle sh, String adminType) throws RemoteException, TransactionException;
	/**
	 * Unlike the listing calls, this returns a plain String array for one userKey.
	 */
	public String[] getUserGroups(SessionHandle sh, int userKey) throws RemoteException, TransactionException;
	public boolean createGroupDef(SessionHandle sh, int groupKey, String groupName, String groupDescr) throws RemoteException, TransactionException;
	public boolean modifyGroupDef(SessionHandle sh, int groupKey, String groupName, String groupDescr) throws RemoteException, TransactionException;
	public boolean deleteGroupDef(SessionHandle sh, int key) throws RemoteException, TransactionException;
	public RMIEnumerationInterface getGrpUsers(SessionHandle sh) throws RemoteException, TransactionException;
	public boolean createGrpUser(SessionHandle sh, int groupKey, int userKey) throws RemoteException, TransactionException;
	public boolean deleteGrpUser(SessionHandle sh, int groupKey, int userKey) throws RemoteException, TransactionException;
	public RMIEnumerationInterface getUserDefs(SessionHandle sh) throws RemoteException, TransactionException;
	/**
	 * createUserDef and modifyUserDef share one parameter list keyed by userKey.
	 */
	public boolean createUserDef ( SessionHandle sh, int userKey, boolean enabled, String loginName, String fullName, String initials ) throws RemoteException, TransactionException;
	public boolean modifyUserDef ( SessionHandle sh, int userKey, boolean enabled, String loginName, String fullName, String initials ) throws RemoteException, TransactionException;
	public boolean deleteUserDef(SessionHandle sh, int key) throws RemoteException, TransactionException;
	public boolean addUserData(SessionHandle sh, int key, String name, String value) throws RemoteException, TransactionException;
	public boolean setUserData(SessionHandle sh, int key, String name, String value) throws RemoteException, TransactionException;
	/**
	 * Gives a boolean that a caller can check before calling deleteUserDef.
	 */
	public boolean userHasDocuments(SessionHandle sh, int key) throws RemoteException, TransactionException;
	/**
	 * Takes two handles kept apart: the session and a transaction, the latter being the kind
	 * beginTransaction returns.
	 */
	public boolean updatePermissions(SessionHandle session, SessionHandle transaction) throws RemoteException, TransactionException;
	public boolean importUsers(SessionHandle session) throws RemoteException, TransactionException;
	/**
	 * Returns a String array for one BASKET_CONFIG level; the enum has six constants, NORMAL to
	 * IGNORE.
	 */
	public String[] getDefaultBasketConfig(SessionHandle session, BASKET_CONFIG basketConfig) throws RemoteException, TransactionException;
}
