/*
 * Prints every document passed to the trigger to standard output between dashed lines and reports
 * success under the trigger's name. The inherited apd and at are read only after setVariables(pd).
 * An exception while printing, such as one from a null document array, is reported as an
 * interruption, and the closing line is printed either way.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.threads.OperationListener;

public class DebugPlugin extends AuricPlugin {

	private boolean debug = DMSConstants.debug;
	
	private boolean includeLinks = true;
	
	  static {
	    try {
	      PluginManager.register( new DebugPlugin() );
	    } catch( PluginException e ) {
	      e.printStackTrace();
	    }
	  }
	  
	  public void doOperation(PluginData pd, OperationListener opPerformer) throws PluginException {
		  if(debug) System.out.println("[DebugPlugin] Starting...");
		  System.out.println("-----------");
		  System.out.println("DebugPlugin");
		  System.out.println("-----------");
		  setVariables(pd);
		  DocumentData[] dds = apd.getDocumentDatas();
		  try {
			  // What appears for each document depends on DocumentData's toString.
			  for(int i=0; i<dds.length; i++) System.out.println(dds[i]);
			  opPerformer.operationSucceeded(at.name, null);
		  } catch(Exception exception) {
			  if(debug) exception.printStackTrace();
			  opPerformer.operationInterrupted(at.name+" ERROR: "+exception.getMessage(), exception);
		  }
		  System.out.println("-----------");
	  }

	  public String getAuthor() {
		    return "Example Vendor, support@vendor.example";
	  }

	  public String getDescription() {
		    return "Output xsl result";
	  }

	  public String getName() {
		    return "Auric DebugPlugin Plugin";
	  }
}
