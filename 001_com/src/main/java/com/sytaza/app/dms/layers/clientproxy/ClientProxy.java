/*
 * Sends numbered remote calls through a shared transport and turns exception objects that come
 * back as results into thrown exceptions. Subclasses set the transport, then build an argument
 * array, pick a function id and call one of the do* helpers. The helpers differ only in which
 * exception types they rethrow as they are and which they wrap, and a null result is returned as
 * null.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interlayer.AuricException;

import java.rmi.RemoteException;

public abstract class ClientProxy
{
  /**
   * Must be set through setTransport before any helper runs; otherwise getTransport() returns null
   * and the call fails with NullPointerException.
   */
  private ClientProxyTransport transport;

//-------------------------------------------------------------------------

  protected void setTransport(ClientProxyTransport transport)
  {
    this.transport=transport;
  }

//-------------------------------------------------------------------------

  protected ClientProxyTransport getTransport()
  {
    return(transport);
  }

//-------------------------------------------------------------------------

  protected Object doRemoteFuncWithException(int funcId, Object[] args) throws Exception
  {
    return(doRemoteFuncWithException(funcId, args, -1));
  }

//-------------------------------------------------------------------------

  protected Object doRemoteFuncWithException(int funcId, Object[] args, int timeout) throws Exception
  {
    // Unlike the other helpers, this one calls executeWithException with null as its third
    // argument and declares plain Exception, so a returned exception keeps its own type.
    Object rv=getTransport().executeWithException(funcId, args, null, timeout);
    
    if(rv==null)
      return(null);

    // The transport hands back a remote exception as the result value.
    if(Exception.class.isAssignableFrom(rv.getClass()))
      throw (Exception)rv;

    return(rv);
  }

//-------------------------------------------------------------------------

  protected Object doRemoteFunc(int funcId, Object[] args) throws RemoteException
  {
    Object rv=getTransport().execute(funcId, args);
    
    if(rv==null)
      return(null);

    // RemoteException and its subclasses are rethrown; any other exception object is wrapped
    // into a RemoteException.
    if(RemoteException.class.isAssignableFrom(rv.getClass()))
      throw (RemoteException)rv;

    if(Exception.class.isAssignableFrom(rv.getClass()))
      throw new RemoteException(((Exception)rv).getMessage(), (Exception)rv);

    return(rv);
  }

//-------------------------------------------------------------------------

  protected Object doAuricFunc(int funcId, Object[] args) throws AuricException
  {
    Object rv=getTransport().execute(funcId, args);

    if(rv==null)
      return(null);

    if(AuricException.class.isAssignableFrom(rv.getClass()))
      throw (AuricException)rv;

    // Any other exception is wrapped into an AuricException.
    if(Exception.class.isAssignableFrom(rv.getClass()))
    {
      // Every non-Auric exception gets the same fixed code 42005, so codes alone cannot tell these
      // failures apart; the original exception object is handed to the constructor.
      AuricException ae=new AuricException(42005, (Exception)rv);

      throw ae;
    }

    return(rv);
  }

//-------------------------------------------------------------------------

}

//-------------------------------------------------------------------------
// End.
