package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.DocumentStatus;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

/**
 * Owns the single function ID 400, so FUNCID_MIN and FUNCID_MAX are equal; a second function means
 * raising FUNCID_MAX.
 */
public interface DocStatusModule extends SolrivexModule {

  public static final int GET_DOCUMENT_STATUS = 400;

  /** min for finding the dispatcher on server side */
  public static final int FUNCID_MIN = 400;
  /** max for finding the dispatcher on server side */
  public static final int FUNCID_MAX = 400;

  public DocumentStatus[] getDocumentStatus(SessionHandle sessionHandle, int typeKey) throws RemoteException;
}
