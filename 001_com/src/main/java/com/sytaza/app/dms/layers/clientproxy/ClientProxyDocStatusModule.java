/*
 * Fetches the status entries of one document: the session and boxed document key go through
 * doRemoteFunc under GET_DOCUMENT_STATUS, any failure surfaces as a RemoteException, and getInfo
 * answers locally.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.DocStatusModule;
import com.sytaza.app.dms.layers.interlayer.DocumentStatus;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

public class ClientProxyDocStatusModule extends ClientProxy implements DocStatusModule
{
  public DocumentStatus[] getDocumentStatus(SessionHandle sessionHandle, int documentKey) throws RemoteException
  {
    return((DocumentStatus[])doRemoteFunc(GET_DOCUMENT_STATUS, new Object[]{sessionHandle, new Integer(documentKey)}));
  }

  public String getInfo()
  {
    return("");
  }
}
