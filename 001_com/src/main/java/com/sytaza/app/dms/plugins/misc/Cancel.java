/*
 * Stops the running operation. The class registers an instance with PluginManager when it loads,
 * and doOperation only hands the listener an RFException flagged both as suppressed and as a
 * cancel.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.RFException;
import com.sytaza.util.threads.OperationListener;

public class Cancel extends AuricPlugin {
  private static int defaultLimit = Integer.MAX_VALUE;
  
  static {
    try {
      // A registration failure is printed rather than rethrown, so class loading still completes.
      PluginManager.register( new Cancel() );
    } catch( PluginException e ) {
      e.printStackTrace();
    }
  }
  
  public void doOperation(PluginData pd, OperationListener opPerformer) throws PluginException {
	  //Interrupts the operation with a suppressed cancel exception
	  RFException e = new RFException(99001);
	  e.setSupressed(true);
	  e.setCancel(true);
	  opPerformer.operationInterrupted("Cancel", e);
  }  
  
  public String getAuthor() {
    return "Example Vendor, support@vendor.example";
  }
  
  public String getDescription() {
    return "Cancel operation";
  }
  
  public String getName() {
    return "Auric Cancel Plugin";
  }
}
