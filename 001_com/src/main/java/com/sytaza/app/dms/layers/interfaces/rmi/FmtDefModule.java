package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

/**
 * Owns function IDs 600-602, which lie between DocumentModule's 500-561 and IdDefModule's 700-701;
 * FUNCID_MAX must cover every constant.
 */
public interface FmtDefModule extends SolrivexModule {

  public static final int GET_FILTER = 600;
  public static final int GET_NAME = 601;
  public static final int GET_IDS = 602;
  /** min for finding the dispatcher on server side */
  public static final int FUNCID_MIN = 600;
  /** max for finding the dispatcher on server side */
  public static final int FUNCID_MAX = 602;

  public String getFilter(SessionHandle sessionHandle, int filter) throws RemoteException;

  public String getName(SessionHandle sessionHandle, int nameKey) throws RemoteException;

  public int[] getFormatIds(SessionHandle sessionHandle, String filter) throws Exception;
}
