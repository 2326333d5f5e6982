/*
 * Module interface for generic access. openSession takes a name, a char array password, a locale
 * and a timeout String, and returns a SessionHandle. execute and executeQuery take a session plus
 * a module name, function name and Object array of parameters. execute returns a plain Object and
 * executeQuery a remote enumeration.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;

public interface ModuleModule extends SolrivexModule {

  public static final int GET_MODULE_NAMES = 2100;
  public static final int OPEN_SESSION = 2101;
  public static final int OPEN_SESSION_2 = 2102;
  /**
   * IDs 2100 to 2105 are all used, but END_SESSION (2104) is declared after EXECUTE_QUERY (2105).
   */
  public static final int EXECUTE = 2103;
  public static final int EXECUTE_QUERY = 2105;
  public static final int END_SESSION = 2104;
  public static final int FUNCID_MIN = 2100;
  public static final int FUNCID_MAX = 2105;

  public String[] getModuleNames() throws AuricException, RemoteException;
  
  public SessionHandle openSession(String name, char[] password, String locale, String timeOut ) throws AuricException, RemoteException;
  
  public Object execute(SessionHandle sessionHandle, String moduleName, String functionName, Object[] parameter) throws Exception, AuricException, RemoteException;
  
  public RMIEnumerationInterface executeQuery(SessionHandle sessionHandle, String moduleName, String functionName, Object[] parameter) throws Exception, AuricException, RemoteException;
  
  /**
   * endSession takes a handle and an exclusive String and returns a SessionHandle.
   */
  SessionHandle endSession(SessionHandle sessionHandle, String exclusive) throws AuricException, RemoteException;
}
