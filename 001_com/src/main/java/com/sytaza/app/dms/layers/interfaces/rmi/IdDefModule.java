package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

/**
 * Owns function IDs 700-701; a new ID needs FUNCID_MAX raised and must stay below LogModule's 800.
 */
public interface IdDefModule extends SolrivexModule {

  public static final int GET_NEXT_ID_SET = 700;
  public static final int CONTAINS_EMPTY_ID = 701;
  /** min for finding the dispatcher on server side */
  public static final int FUNCID_MIN = 700;
  /** max for finding the dispatcher on server side */
  public static final int FUNCID_MAX = 701;

  /**
   * getSystem is a Boolean object, so null is a possible third value besides true and false.
   */
  public String[] getNextIdSet(SessionHandle sessionHandle, int typeName, String lablePrinter, Boolean getSystem)
      throws RemoteException;

  public boolean containsEmptyId(SessionHandle sessionHandle, int idDefKey) throws RemoteException;

}
