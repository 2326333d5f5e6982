/*
 * Client proxy for named server modules, with its own dispatch helpers that turn exception objects
 * returned by the transport into thrown exceptions. Plain calls go through doAuricremoteFunc.
 * execute and executeQuery go through doAuricExceptionFunc, which also rethrows any other
 * Exception reply. executeQuery gets an integer from the server and wraps it, with the transport
 * and session handle, in a ClientProxyRMIEnumeration.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.ModuleModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;

public class ClientProxyModuleModule extends ClientProxy implements ModuleModule {
  
  /**
   * AuricException is tested before RemoteException; a null reply returns null, and any other
   * object is returned as the result.
   */
  protected Object doAuricremoteFunc(int funcId, Object[] args) throws RemoteException,AuricException {
    Object rv = getTransport().execute(funcId, args);
    
    if(rv == null) {
      return null;
    }
    
    //AuricException
    if(AuricException.class.isAssignableFrom(rv.getClass())) {
      throw (AuricException) rv; 
    }
    
    //RemoteException
    if(RemoteException.class.isAssignableFrom(rv.getClass())) {
      throw (RemoteException) rv; 
    }
    
    return rv;
  }

  /**
   * Adds a final catch-all after the AuricException and RemoteException checks, so any Exception
   * reply is thrown and only non-exception objects are returned.
   */
  protected Object doAuricExceptionFunc(int funcId, Object[] args) throws RemoteException,AuricException,Exception {
    Object rv = getTransport().execute(funcId, args);
    
    if(rv == null) {
      return null;
    }
    
    //AuricException
    if(AuricException.class.isAssignableFrom(rv.getClass())) {
      throw (AuricException) rv; 
    }
    
    //RemoteException
    if(RemoteException.class.isAssignableFrom(rv.getClass())) {
      throw (RemoteException) rv; 
    }
    
    //Exception
    if(Exception.class.isAssignableFrom(rv.getClass())) {
      throw (Exception) rv; 
    }
    
    return rv;
  }

  public String[] getModuleNames() throws RemoteException,AuricException {
    // Sends an empty argument array rather than null.
    return (String[]) doAuricremoteFunc(GET_MODULE_NAMES, new Object[] {});
  }

  public SessionHandle openSession(String loginName,char[] password, String module, String configuration) throws RemoteException,AuricException {
    return (SessionHandle)(doAuricremoteFunc(OPEN_SESSION_2, new Object[] {loginName,password, module, configuration }));
  }
  
  public Object execute(SessionHandle sh, String module, String command, Object[] args) throws RemoteException,AuricException,Exception {
    return doAuricExceptionFunc(EXECUTE, new Object[] {sh, module, command, args });
  }

  public RMIEnumerationInterface executeQuery(SessionHandle sh, String module, String command, Object[] args) throws RemoteException,AuricException,Exception {
    // The Integer reply is unboxed before it is wrapped in the enumeration proxy.
    int en = (Integer) doAuricExceptionFunc(EXECUTE_QUERY,new Object[] {sh,module,command,args});
    return new ClientProxyRMIEnumeration(getTransport(),sh,en);
  }

  public SessionHandle endSession(SessionHandle sh,String module) throws RemoteException,AuricException {
    return (SessionHandle) doAuricremoteFunc(END_SESSION,new Object[] {sh,module});
  }

  public String getInfo() {
    return "";
  }  
}
