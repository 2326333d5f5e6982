/*
 * Module interface whose four function IDs, 200 to 203, match its four methods and fill
 * FUNCID_MIN..FUNCID_MAX exactly. getFBKeys returns an int array for a document ID. The other
 * three methods each take one int key, the type getFBKeys yields, and return a RavaDate, a String
 * text or a UserInfo.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.simple.RavaDate;

import java.rmi.RemoteException;

public interface DocFBModule extends SolrivexModule {

  public static final int GET_FB_KEYS = 200;
  public static final int GET_FB_DATE = 201;
  public static final int DOC_FB_GET_TEXT = 202;
  public static final int DOC_FB_GET_GIVEN_BY = 203;
  /** min for finding the dispatcher on server side */
  public static final int FUNCID_MIN = 200;
  /** max for finding the dispatcher on server side */
  public static final int FUNCID_MAX = 203;

  public int[] getFBKeys(SessionHandle sessionHandle, int docID) throws RemoteException;

  public RavaDate getFBDate(SessionHandle sessionHandle, int key) throws RemoteException;

  public String docFBGetText(SessionHandle sessionHandle, int key) throws RemoteException;

  public UserInfo docFBGetGivenBy(SessionHandle sessionHandle, int key) throws RemoteException;
}
