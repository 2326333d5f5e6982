/*
 * Client proxy for the messaging functions: each status read, status write and message send is
 * forwarded through doRemoteFuncWithException with the session handle and target client.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.MessagingModule;
import com.sytaza.app.dms.layers.interlayer.MessagingClient;
import com.sytaza.app.dms.layers.interlayer.MessagingMessage;
import com.sytaza.app.sessions.SessionHandle;

public class ClientProxyMessagingModule extends ClientProxy implements MessagingModule {
  public String getStatus(SessionHandle sh, MessagingClient client) throws Exception {
    return (String) doRemoteFuncWithException(GET_STATUS,new Object[] {sh,client});
  }

  public void setStatus(SessionHandle sh, MessagingClient client, String status) throws Exception {
    doRemoteFuncWithException(SET_STATUS,new Object[] {sh,client,status});
  }
  
  public Object sendMessage(SessionHandle sh, MessagingClient client, MessagingMessage message) throws Exception {
    // The reply is returned uncast, so its type is whatever the server sends.
    return doRemoteFuncWithException(SEND_MESSAGE,new Object[] {sh,client,message});
  }

  public String getInfo() {
    return "";
  }
}
