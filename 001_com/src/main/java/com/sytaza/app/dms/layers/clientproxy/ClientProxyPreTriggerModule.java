/*
 * Client-side proxy for pre-trigger checks and runs, sending each call with its function id
 * through the inherited transport.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.PreTriggerModule;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;
import com.sytaza.app.dms.layers.interlayer.TriggerException;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

public class ClientProxyPreTriggerModule extends ClientProxy implements PreTriggerModule {
  
  public ClientProxyPreTriggerModule() {
  }
  

  public void preTriggerGo(SessionHandle sh, int event, DocumentData dd, DocumentData return_dd, TriggerResult tr) throws RemoteException, DocumentDataException, TriggerException {
    // The event int is boxed; the result is discarded, so only exception replies have an effect.
    doTriggerExceptionFunc(PRETRIGGERGO,new Object[] {sh, new Integer(event), dd, return_dd, tr});
  }
  
  public boolean needPreTriggerLaunch(SessionHandle sh, int event, int typeKey, String statusName) throws RemoteException {
    // Both ints are boxed, and the reply must be a Boolean, which is unboxed.
    return ((Boolean)doRemoteFunc(NEEDPRETRIGGERLAUNCH,new Object[] {sh, new Integer(event), new Integer(typeKey), statusName})).booleanValue();
  }

  public String getInfo() {
    return "";
  }
  
  /**
   * Rethrows RemoteException, DocumentDataException or TriggerException replies, checked in that
   * order; null and any other object are returned as they are.
   */
  private Object doTriggerExceptionFunc(int funcId, Object[] args) throws RemoteException, DocumentDataException, TriggerException {
    Object rv = getTransport().execute(funcId,args);
    if (rv==null) {
      return null;
    } else if (RemoteException.class.isAssignableFrom(rv.getClass())) {
      throw (RemoteException)rv;
    } else if (DocumentDataException.class.isAssignableFrom(rv.getClass())) {
      throw (DocumentDataException)rv;
    } else if (TriggerException.class.isAssignableFrom(rv.getClass())) {
      throw (TriggerException)rv;
    }
    return rv;
  }
}
