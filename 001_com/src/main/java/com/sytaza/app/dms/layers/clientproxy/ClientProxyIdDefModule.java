/*
 * Client stub of IdDefModule. Each method boxes its arguments into an Object array, passes them
 * with a function code to the inherited doRemoteFunc, and casts the reply.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.IdDefModule;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

public class ClientProxyIdDefModule extends ClientProxy implements IdDefModule
{
  public String[] getNextIdSet(SessionHandle sh,int defType,String lui,Boolean fillGaps) throws RemoteException
  {
    return (String[])doRemoteFunc(GET_NEXT_ID_SET, new Object[] {sh,new Integer(defType),lui,fillGaps});
  }

  public boolean containsEmptyId(SessionHandle sh,int defType) throws RemoteException
  {
    // A null reply throws NullPointerException on unboxing.
    return ((Boolean)doRemoteFunc(CONTAINS_EMPTY_ID, new Object[] {sh,new Integer(defType)})).booleanValue();
  }

  public String getInfo()
  {
    return "";
  }
}
