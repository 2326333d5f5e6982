/*
 * Module interface for messages and client callbacks between server and client, with function IDs
 * 800 to 811 filling FUNCID_MIN..FUNCID_MAX. The message setters share one shape and return a
 * boolean, except setQuestion, which returns an int chosen by its returnType argument. getNext and
 * callbackError take a ClientResult and return a ClientCallback, while callMe takes a
 * ClientCallback and returns a ClientResult. The types thus pass back and forth between the two
 * sides.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.ClientCallback;
import com.sytaza.app.dms.layers.interlayer.ClientResult;
import com.sytaza.app.dms.layers.interlayer.ConnectionTest;
import com.sytaza.app.dms.layers.interlayer.Message;
import com.sytaza.app.sessions.SessionHandle;

public interface LogModule extends SolrivexModule {

  public static final int GET_NEXT = 800;
  public static final int SET_ERROR = 801;
  public static final int SET_INFO = 802;
  public static final int SET_WARNING = 803;
  public static final int SET_DEBUG = 804;
  public static final int SET_QUESTION = 805;
  public static final int GET_CURRENT_USERS = 806;
  public static final int GET_ALL_USERS = 807;
  public static final int GET_TEST = 808;
  public static final int CALL_ME = 809;
  public static final int CALLBACK_ERROR = 810;
  public static final int SEND = 811;
  /** min for finding the dispatcher on server side */
  public static final int FUNCID_MIN = 800;
  /** max for finding the dispatcher on server side */
  public static final int FUNCID_MAX = 811;

  /**
   * getNext takes a clientID String beside the ClientResult, while callbackError takes only the
   * ClientResult.
   */
  public ClientCallback getNext(SessionHandle sessionHandle, ClientResult clientResult, String clientID)
      throws Exception;

  public ClientCallback callbackError(SessionHandle sessionHandle, ClientResult clientResult) throws Exception;

  /**
   * setError, setInfo, setWarning and setDebug all take one message String and an isModal flag.
   */
  public boolean setError(SessionHandle sessionHandle, String error, boolean isModal) throws Exception;

  public boolean setInfo(SessionHandle sessionHandle, String info, boolean isModal) throws Exception;

  public boolean setWarning(SessionHandle sessionHandle, String warning, boolean isModal) throws Exception;

  public boolean setDebug(SessionHandle sessionHandle, String debug, boolean isModal) throws Exception;

  public int setQuestion(SessionHandle sessionHandle, String question, int returnType) throws Exception;

  public String[] getCurrentUsers(SessionHandle sessionHandle) throws Exception;

  /**
   * getTest takes a ConnectionTest and returns a ConnectionTest.
   */
  public ConnectionTest getTest(SessionHandle sessionHandle, ConnectionTest test) throws Exception;

  public ClientResult callMe(SessionHandle sessionHandle, String tabInfo, ClientCallback status,  boolean y) throws Exception;

  public void send(SessionHandle sessionHandle, Message docKey) throws Exception;
}
