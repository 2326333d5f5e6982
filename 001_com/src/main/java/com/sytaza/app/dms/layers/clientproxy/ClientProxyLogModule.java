/*
 * Client proxy for the log and callback functions. Each method packs its arguments into an Object
 * array, sends it through the inherited doRemoteFuncWithException under a named function constant
 * and casts the reply to the declared type. Primitive arguments are boxed explicitly before
 * sending.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.LogModule;
import com.sytaza.app.dms.layers.interlayer.ClientCallback;
import com.sytaza.app.dms.layers.interlayer.ClientResult;
import com.sytaza.app.dms.layers.interlayer.ConnectionTest;
import com.sytaza.app.dms.layers.interlayer.Message;
import com.sytaza.app.sessions.SessionHandle;

public class ClientProxyLogModule extends ClientProxy implements LogModule {
  public ClientCallback getNext(SessionHandle su, ClientResult cr, String workingClient) throws Exception {
    // Passes an extra timeout argument; getNext and callbackError are the only calls here that do,
    // and the rest use the two-argument form.
    return (ClientCallback) doRemoteFuncWithException(GET_NEXT,new Object[] {su,cr,workingClient},120000);//wait 2 minutes
  }

  public ClientCallback callbackError(SessionHandle su, ClientResult ce) throws Exception {
    return (ClientCallback) doRemoteFuncWithException(CALLBACK_ERROR,new Object[] {su,ce},120000);//wait 2 minutes
  }

  public boolean setError(SessionHandle su, String msg, boolean catchResults) throws Exception {
    // catchResults is boxed so it can travel in the Object array, and the Boolean reply is unboxed
    // on return; setInfo, setWarning and setDebug have the same shape.
    return (Boolean) doRemoteFuncWithException(SET_ERROR,new Object[] {su,msg,new Boolean(catchResults)});
  }

  public boolean setInfo(SessionHandle su, String msg, boolean catchResults) throws Exception {
    return (Boolean) doRemoteFuncWithException(SET_INFO,new Object[] {su,msg,new Boolean(catchResults)});
  }

  public boolean setWarning(SessionHandle su, String msg, boolean catchResults) throws Exception {
    return (Boolean) doRemoteFuncWithException(SET_WARNING,new Object[] {su,msg,new Boolean(catchResults)});
  }

  public boolean setDebug(SessionHandle su, String msg, boolean catchResults) throws Exception {
    return (Boolean) doRemoteFuncWithException(SET_DEBUG,new Object[] {su,msg,new Boolean(catchResults)});
  }

  public int setQuestion(SessionHandle su, String msg, int buttonType) throws Exception {
    // The button type is sent as an Integer and the reply is unboxed to the int result.
    return (Integer) doRemoteFuncWithException(SET_QUESTION,new Object[] {su,msg,new Integer(buttonType)});
  }

  public String[] getCurrentUsers(SessionHandle su) throws Exception {
    return (String[]) doRemoteFuncWithException(GET_CURRENT_USERS,new Object[] {su});
  }

  public String getInfo() {
    // Answered locally with an empty string; no remote call is made.
    return "";
  }

  public ConnectionTest getTest(SessionHandle su, ConnectionTest lastTest) throws Exception {
    return (ConnectionTest) doRemoteFuncWithException(GET_TEST,new Object[] {su,lastTest});
  }

  public ClientResult callMe(SessionHandle su, String targetClientName, ClientCallback cb, boolean selectNewWorking) throws Exception {
    // selectNewWorking is boxed before sending, and the reply is cast to ClientResult.
    return (ClientResult) doRemoteFuncWithException(CALL_ME,new Object[] {su,targetClientName,cb,new Boolean(selectNewWorking)});
  }

  public void send(SessionHandle su, Message m) throws Exception {
    doRemoteFuncWithException(SEND,new Object[] {su,m});
  }
}
