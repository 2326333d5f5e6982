/*
 * Module interface for three calls, IDs 3000 to 3002, that all take a MessagingClient. getStatus
 * returns a String and setStatus takes a String. sendMessage takes a MessagingMessage and returns
 * an untyped Object that callers must cast.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.MessagingClient;
import com.sytaza.app.dms.layers.interlayer.MessagingMessage;
import com.sytaza.app.sessions.SessionHandle;

public interface MessagingModule extends SolrivexModule {

  public static final int GET_STATUS = 3000;
  public static final int SET_STATUS = 3001;
  public static final int SEND_MESSAGE = 3002;
  public static final int FUNCID_MIN = 3000;
  public static final int FUNCID_MAX = 3002;

  public String getStatus(SessionHandle sessionHandle, MessagingClient status) throws Exception;

  public void setStatus(SessionHandle sessionHandle, MessagingClient messagingType, String status) throws Exception;

  public Object sendMessage(SessionHandle sessionHandle, MessagingClient messagingClient, MessagingMessage message)
      throws Exception;
}
