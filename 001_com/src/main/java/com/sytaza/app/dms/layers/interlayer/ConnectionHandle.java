/*
 * Keeps a database connection together with the module and session that supplied it, so the holder
 * can hand it back to that module later.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.layers.interfaces.rmi.ConnectionModule;
import com.sytaza.app.dms.layers.interfaces.rmi.DBConnection;
import com.sytaza.app.sessions.SessionHandle;

import java.io.Serializable;

public class ConnectionHandle implements Serializable {
  private ConnectionModule module;
  private DBConnection conn;
  private SessionHandle sh;
  
  public ConnectionHandle(ConnectionModule module, DBConnection conn, SessionHandle sh) {
    this.module=module;
    this.conn=conn;
    this.sh=sh;
  }
  
  /**
   * Nulling module makes a second call a no-op; a failed release is only printed and the fields
   * are cleared anyway, while conn is kept for toString.
   */
  public void releaseConnection() {
    if (module==null)
      return;
    
    try {
      module.releaseConnection(sh, conn);
    } catch (Exception e) {
      System.out.println("ConnectionHandle: "+e.getMessage());
    }
    sh=null;
    module=null;
  }
  
  public String toString() {
    return "Connection Handle '"+conn+"'";
  }
  
}
