/*
 * Implements the admin operations on the client by mapping each one to a fixed numeric function id
 * and an argument array sent through the inherited transport, with a SessionHandle as the first
 * element of every array. The transaction calls go through doTransactionFunc and the two sequence
 * lookups through doSequenceFunc. Each helper throws the matching exception object when one comes
 * back in place of a result. Listing calls get an Integer back from the server and hand it,
 * together with the same transport and session, to a ClientProxyRMIEnumeration that the caller
 * iterates.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.layers.interfaces.rmi.AdminModule;
import com.sytaza.app.dms.layers.interlayer.SequenceException;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;
import java.util.Vector;

public class ClientProxyAdminModule extends ClientProxy implements AdminModule
{

//-------------------------------------------------------------------------

  protected Object doTransactionFunc(int funcId, Object[] args) throws RemoteException, TransactionException
  {
    // TransactionException is tested before RemoteException, so an object that is both is thrown
    // under the TransactionException clause; any other object is returned for the caller to cast.
    Object rv=getTransport().execute(funcId, args);

    if(rv==null)
      return(null);

    if(TransactionException.class.isAssignableFrom(rv.getClass()))
      throw (TransactionException)rv;

    if(RemoteException.class.isAssignableFrom(rv.getClass()))
      throw (RemoteException)rv;

    return(rv);
  }

//-------------------------------------------------------------------------

  protected Object doSequenceFunc(int funcId, Object[] args) throws RemoteException, SequenceException
  {
    // Same pattern as doTransactionFunc, with SequenceException tested first.
    Object rv=getTransport().execute(funcId, args);

    if(rv==null)
      return(null);

    if(SequenceException.class.isAssignableFrom(rv.getClass()))
      throw (SequenceException)rv;

    if(RemoteException.class.isAssignableFrom(rv.getClass()))
      throw (RemoteException)rv;

    return(rv);
  }

//-------------------------------------------------------------------------

  public RMIEnumerationInterface executeQuery(SessionHandle sh, String query) throws RemoteException, TransactionException
  {
    // The server's Integer is passed to the enumeration together with this proxy's transport and
    // the same session. The reply must be a non-null Integer, since it is unboxed without the null
    // check that getDataDefs makes.
    return
      (
      new ClientProxyRMIEnumeration
        (
        getTransport(),
        sh, 
        ((Integer)doTransactionFunc(100, new Object[]{sh, query})).intValue()
        )
      );
  }

//-------------------------------------------------------------------------

  public int executeUpdate(SessionHandle sh, RavaQuery query) throws RemoteException, TransactionException
  {
    // The RavaQuery goes as the second element; the Integer reply is unboxed, so a null reply
    // raises NullPointerException here rather than a remote exception.
    return((Integer)doTransactionFunc(101, new Object[]{sh, query})).intValue();
  }

//-------------------------------------------------------------------------

  public int[] executeBatch(SessionHandle sh, Vector batch) throws RemoteException, TransactionException
  {
    // The whole Vector is sent as one argument, and the reply is cast straight to int[], so a null
    // reply comes back as null.
    return((int[])doTransactionFunc(106, new Object[]{sh, batch}));
  }

//-------------------------------------------------------------------------

  public SessionHandle beginTransaction(SessionHandle sh) throws RemoteException, TransactionException
  {
    return((SessionHandle)doTransactionFunc(102, new Object[]{sh}));
  }

  //-------------------------------------------------------------------------

  public void endTransaction(SessionHandle sh) throws RemoteException, TransactionException
  {
    // endTransaction (103) and cancelTransaction (104) send only the session; any non-exception
    // result is discarded.
    doTransactionFunc(103, new Object[]{sh});
  }

  //-------------------------------------------------------------------------

  public void cancelTransaction(SessionHandle sh) throws RemoteException, TransactionException
  {
    doTransactionFunc(104, new Object[]{sh});
  }

//-------------------------------------------------------------------------

  public int getNextSequenceValue(int sequ, SessionHandle sh) throws RemoteException, SequenceException
  {
    // Both overloads share id 105 and differ only in whether the second element is an Integer or a
    // String. The sequence follows the session in the array, although it is the first parameter.
    return((Integer)doSequenceFunc(105, new Object[]{sh, new Integer(sequ)})).intValue();
  }

//-------------------------------------------------------------------------

  public int getNextSequenceValue(String sequ, SessionHandle sh) throws Exception
  {
    // new String copies the name, so a null name fails with NullPointerException before any remote
    // call is made.
    return((Integer)doSequenceFunc(105, new Object[]{sh, new String(sequ)})).intValue();
  }

//-------------------------------------------------------------------------

  public String getInfo()
  {
    // Answered locally, without using the transport.
    return("");
  }

//-------------------------------------------------------------------------

  public RMIEnumerationInterface getDataDefs(SessionHandle sh) throws RemoteException, TransactionException
  {
    // A null reply yields null and no enumeration is created; otherwise the Integer is wrapped as
    // in executeQuery. getValueDatas, getGroupDefs, getGrpUsers and getUserDefs repeat this
    // pattern with their own ids.
    Integer en=(Integer)doTransactionFunc(107, new Object[]{sh});

    return(en==null ? null : new ClientProxyRMIEnumeration(getTransport(), sh, en.intValue()));
  }

//-------------------------------------------------------------------------

  public RMIEnumerationInterface getValueDatas(SessionHandle sh) throws RemoteException, TransactionException
  {
    Integer en=(Integer)doTransactionFunc(108, new Object[]{sh});

    return(en==null ? null : new ClientProxyRMIEnumeration(getTransport(), sh, en.intValue()));
  }

//-------------------------------------------------------------------------

  public boolean createDataDef(
    SessionHandle sh,
    int dataKey,
    String dataLabel,
    String dataType,
    String dataFormat,
    String dataValues,
    String dataDefault,
    String tbName,
    boolean visible,
    boolean searchable,
    boolean required,
    boolean restricted,
    String viewGroups,
    String editGroups,
    boolean primary,
    boolean multiselect,
    boolean sorted) throws RemoteException, TransactionException
    {
      // Primitives are boxed, and all seventeen values go in parameter order, session first. The
      // array's positions are the only thing that tells one field from another, so inserting or
      // reordering a field must match wherever id 109 is handled. The Boolean reply is unboxed and
      // must not be null.
      return
        ((Boolean)doTransactionFunc
          (
          109,
          new Object[]
            {
            sh,
            new Integer(dataKey),
            dataLabel,
            dataType,
            dataFormat,
            dataValues,
            dataDefault,
            tbName,
            new Boolean(visible),
            new Boolean(searchable),
            new Boolean(required),
            new Boolean(restricted),
            viewGroups,
            editGroups,
            new Boolean(primary),
            new Boolean(multiselect),
            new Boolean(sorted)
            }
          )
        ).booleanValue();      
    }

//-------------------------------------------------------------------------

  public boolean modifyDataDef(
    SessionHandle sh,
    int dataKey,
    String dataLabel,
    String dataType,
    String dataFormat,
    String dataValues,
    String dataDefault,
    String tbName,
    boolean visible,
    boolean searchable,
    boolean required,
    boolean restricted,
    String viewGroups,
    String editGroups,
    boolean primary,
    boolean multiselect,
    boolean sorted) throws RemoteException, TransactionException
    {
      // Same seventeen-element layout as createDataDef; only the function id differs (110 instead
      // of 109).
      return
        ((Boolean)doTransactionFunc
          (
          110,
          new Object[]
            {
            sh,
            new Integer(dataKey),
            dataLabel,
            dataType,
            dataFormat,
            dataValues,
            dataDefault,
            tbName,
            new Boolean(visible),
            new Boolean(searchable),
            new Boolean(required),
            new Boolean(restricted),
            viewGroups,
            editGroups,
            new Boolean(primary),
            new Boolean(multiselect),
            new Boolean(sorted)
            }
          )
        ).booleanValue();      
    }

//-------------------------------------------------------------------------

  public boolean deleteDataDef(SessionHandle sh, int key) throws RemoteException, TransactionException
  {
    return ((Boolean)doTransactionFunc(111, new Object[]{sh, new Integer(key)})).booleanValue();
  }

//-------------------------------------------------------------------------

  public boolean setDocDatas(SessionHandle sh, int key, String oldValue, String newValue)
    throws RemoteException, TransactionException
  {
    // The old value and then the new value follow the boxed key.
    return((Boolean)doTransactionFunc(112, new Object[]{sh, new Integer(key), oldValue, newValue})).booleanValue();
  }

//-------------------------------------------------------------------------

  public boolean deleteValueDatas(SessionHandle sh, int key) throws RemoteException, TransactionException
  {
    return((Boolean)doTransactionFunc(113, new Object[]{sh, new Integer(key)})).booleanValue();
  }

//-------------------------------------------------------------------------

  public boolean addValueData(SessionHandle sh, int key, String value, int extraKey)
    throws RemoteException, TransactionException
  {
    // extraKey is boxed and sent last, after the value.
    return((Boolean)doTransactionFunc(114, new Object[]{sh, new Integer(key), value, new Integer(extraKey)})).booleanValue();  }

  //-------------------------------------------------------------------------

  public RMIEnumerationInterface getGroupDefs(SessionHandle sh) throws RemoteException, TransactionException
  {
    Integer en=(Integer)doTransactionFunc(115, new Object[]{sh});

    return(en==null ? null : new ClientProxyRMIEnumeration(getTransport(), sh, en.intValue()));
  }

//-------------------------------------------------------------------------

  public String getAdminGroupName(SessionHandle sh) throws RemoteException, TransactionException
  {  
    // Ids do not follow method order: this call uses 129, while getAdminGroups uses 128 and its
    // adminType overload uses 131. Check each id against the handling side rather than inferring
    // it from the neighbouring methods.
    return((String)doTransactionFunc(129, new Object[]{sh}));
  }

//-------------------------------------------------------------------------

  public String getAdminGroups(SessionHandle sh) throws RemoteException, TransactionException
  {
    return((String)doTransactionFunc(128, new Object[]{sh}));
  }

//-------------------------------------------------------------------------

  public String getAdminGroups(SessionHandle sh, String adminType) throws RemoteException, TransactionException
  {
    return((String)doTransactionFunc(131, new Object[]{sh, adminType}));
  }

//-------------------------------------------------------------------------

  public String[] getUserGroups(SessionHandle sh, int userKey) throws RemoteException, TransactionException
  {
    // The reply is cast to String[]; a null reply passes through as null.
    return((String[])doTransactionFunc(132, new Object[]{sh, new Integer(userKey)}));
  }

//-------------------------------------------------------------------------

  public boolean createGroupDef(SessionHandle sh, int groupKey, String groupName, String groupDescr)
    throws RemoteException, TransactionException
    {
      // createGroupDef (116) and modifyGroupDef (117) send the same four elements and differ only
      // in id.
      return((Boolean)doTransactionFunc(116, new Object[]{sh, new Integer(groupKey), groupName, groupDescr})).booleanValue();
    }

//-------------------------------------------------------------------------

  public boolean modifyGroupDef(SessionHandle sh, int groupKey, String groupName, String groupDescr)
    throws RemoteException, TransactionException
    {
      return((Boolean)doTransactionFunc(117, new Object[]{sh, new Integer(groupKey), groupName, groupDescr})).booleanValue();
    }

//-------------------------------------------------------------------------

  public boolean deleteGroupDef(SessionHandle sh, int key) throws RemoteException, TransactionException
  {
    return ((Boolean)doTransactionFunc(118, new Object[]{sh, new Integer(key)})).booleanValue();
  }

//-------------------------------------------------------------------------

  public RMIEnumerationInterface getGrpUsers(SessionHandle sh) throws RemoteException, TransactionException
  {
    Integer en=(Integer)doTransactionFunc(119, new Object[]{sh});

    return(en==null ? null : new ClientProxyRMIEnumeration(getTransport(), sh, en.intValue()));
  }

//-------------------------------------------------------------------------

  public boolean createGrpUser(SessionHandle sh, int groupKey, int userKey) throws RemoteException, TransactionException
  {
    // The group key comes before the user key, matching the parameter order; deleteGrpUser uses
    // the same layout under id 121.
    return ((Boolean)doTransactionFunc(120, new Object[]{sh, new Integer(groupKey), new Integer(userKey)})).booleanValue();
  }

//-------------------------------------------------------------------------

  public boolean deleteGrpUser(SessionHandle sh, int groupKey, int userKey) throws RemoteException, TransactionException
  {
    return ((Boolean)doTransactionFunc(121, new Object[]{sh, new Integer(groupKey), new Integer(userKey)})).booleanValue();
  }

//-------------------------------------------------------------------------

  public RMIEnumerationInterface getUserDefs(SessionHandle sh) throws RemoteException, TransactionException
  {
    Integer en=(Integer)doTransactionFunc(122, new Object[]{sh});

    return(en==null ? null : new ClientProxyRMIEnumeration(getTransport(), sh, en.intValue()));
  }

//-------------------------------------------------------------------------

  public boolean createUserDef
    (
    SessionHandle sh,
    int userKey,
    boolean enabled,
    String loginName,
    String fullName,
    String initials
    ) throws RemoteException, TransactionException
  {
    // enabled is boxed and placed between the user key and the login name; modifyUserDef repeats
    // this layout under id 124.
    return
      ((Boolean)doTransactionFunc(123, new Object[]{sh, new Integer(userKey), new Boolean(enabled), loginName, fullName, initials}))
        .booleanValue();
  }

//-------------------------------------------------------------------------

  public boolean modifyUserDef
    (
    SessionHandle sh,
    int userKey,
    boolean enabled,
    String loginName,
    String fullName,
    String initials
    ) throws RemoteException, TransactionException
  {
    return
      ((Boolean)doTransactionFunc(124, new Object[]{sh, new Integer(userKey), new Boolean(enabled), loginName, fullName, initials}))
        .booleanValue();
  }

//-------------------------------------------------------------------------

  public boolean deleteUserDef(SessionHandle sh, int key) throws RemoteException, TransactionException
  {
    return ((Boolean)doTransactionFunc(125, new Object[]{sh, new Integer(key)})).booleanValue();
  }

//-------------------------------------------------------------------------

  public boolean addUserData(SessionHandle sh, int key, String name, String value)
    throws RemoteException, TransactionException
  {
    // addUserData (126) and setUserData (127) share the same key, name and value layout.
    return((Boolean)doTransactionFunc(126, new Object[]{sh, new Integer(key), name, value})).booleanValue();
  }

//-------------------------------------------------------------------------

  public boolean setUserData(SessionHandle sh, int key, String name, String value)
    throws RemoteException, TransactionException
  {
    return((Boolean)doTransactionFunc(127, new Object[]{sh, new Integer(key), name, value})).booleanValue();
  }

//-------------------------------------------------------------------------

  public boolean userHasDocuments(SessionHandle sh, int key) throws RemoteException, TransactionException
  {
    return((Boolean)doTransactionFunc(130, new Object[]{sh, new Integer(key)})).booleanValue();
  }

//-------------------------------------------------------------------------

  public boolean updatePermissions(SessionHandle session, SessionHandle transaction) throws RemoteException, TransactionException
  {
    // The only call here whose array carries two SessionHandles: the session first, then the
    // transaction.
    return((Boolean)doTransactionFunc(133, new Object[]{session, transaction})).booleanValue();
  }

//-------------------------------------------------------------------------

  public boolean importUsers(SessionHandle session) throws RemoteException, TransactionException
  {
    return((Boolean)doTransactionFunc(134, new Object[]{session})).booleanValue();
  }

//-------------------------------------------------------------------------
  
  public String[] getDefaultBasketConfig(SessionHandle session, BASKET_CONFIG basketConfig)
    throws RemoteException, TransactionException
  { 
    // basketConfig is sent unchanged as the second element; the reply is cast to String[], and
    // null passes through.
    return((String[])doTransactionFunc(135, new Object[]{session, basketConfig}));    
  }

//-------------------------------------------------------------------------

}

//-------------------------------------------------------------------------
// End.
