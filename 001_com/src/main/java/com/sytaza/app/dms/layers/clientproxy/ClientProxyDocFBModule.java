/*
 * Fetches document feedback. Each method sends the session and one boxed key through doRemoteFunc
 * under a function-id constant, so every failure reaches the caller as a RemoteException, and the
 * reply is cast to the expected type. The constants are declared neither here nor in ClientProxy,
 * so they come from DocFBModule or an interface it extends.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.DocFBModule;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.simple.RavaDate;

import java.rmi.RemoteException;

public class ClientProxyDocFBModule extends ClientProxy implements DocFBModule
{

//-------------------------------------------------------------------------

  public int[] getFBKeys(SessionHandle sh, int docKey) throws RemoteException
  {
    // Only this lookup takes a document key; the other three are keyed by fbKey. A null reply
    // returns a null array.
    return((int[])doRemoteFunc(GET_FB_KEYS, new Object[]{sh, new Integer(docKey)}));
  }

//-------------------------------------------------------------------------

  public RavaDate getFBDate(SessionHandle sh, int fbKey) throws RemoteException
  {
    return((RavaDate)doRemoteFunc(GET_FB_DATE, new Object[]{sh, new Integer(fbKey)}));
  }

//-------------------------------------------------------------------------

  public String docFBGetText(SessionHandle sh, int fbKey) throws RemoteException
  {
    return((String)doRemoteFunc(DOC_FB_GET_TEXT, new Object[]{sh, new Integer(fbKey)}));
  }

//-------------------------------------------------------------------------

  public UserInfo docFBGetGivenBy(SessionHandle sh, int fbKey) throws RemoteException
  {
    return((UserInfo)doRemoteFunc(DOC_FB_GET_GIVEN_BY, new Object[]{sh, new Integer(fbKey)}));
  }

//-------------------------------------------------------------------------

  public String getInfo()
  {
    return("");
  }

//-------------------------------------------------------------------------

}

//-------------------------------------------------------------------------
// End.
