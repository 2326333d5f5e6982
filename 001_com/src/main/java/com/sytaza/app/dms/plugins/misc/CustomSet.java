/*
 * Writes trigger parameter values into the custom fields of each document the trigger passes in.
 * readParams turns the trigger parameter string into a table whose row 0 holds field names and row
 * 1 holds values. Each name is matched against a document's table names or labels: a match gets
 * the value, while an unmatched name is appended as a new field. Success is reported under the
 * trigger's name, and any exception, including one from parsing, is reported as an interruption
 * that carries it.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.OperationListener;

public class CustomSet extends AuricPlugin {

	private boolean debug = DMSConstants.debug;	
	  static {
	    try {
	      PluginManager.register( new CustomSet() );
	    } catch( PluginException e ) {
	      e.printStackTrace();
	    }
	  }
	  
	  public void doOperation(PluginData pd, OperationListener opPerformer) throws PluginException {
		  if(debug) System.out.println("[CustomSet] Starting...");
		  
		  AuricPluginData apd = (AuricPluginData)pd;
		  SessionHandle sessionhandle = ((AuricPluginData)pd).getTriggerData().sh;
		  TriggerData triggerData = ((AuricPluginData)pd).getTriggerData();
		  apd.getPluginModule();
		  DocumentData[] dds = apd.getDocumentDatas();
		  DocumentData sourcedd = new DocumentData();
		  String args = apd.getActionTrigger().trigArgs;
		  String origparams = apd.getActionTrigger().trigParams;
		  int location = apd.getActionTrigger().runAtLocation;
		  
		  try {
			  // Parsed once, since the same names and values apply to every document.
			  String[][] params = readParams(origparams);

			  // set each parameter as a custom value, appending custom fields that do not exist yet
			  for(int i=0; dds != null && i < dds.length; i++) {
				  for(int j=0; j < params[0].length; j++) {
					  int found = -1;
					  for(int k=0; k<dds[i].customTBNames.length; k++) {
						  String sTBName = dds[i].customTBNames[k];
						  String sLabel = dds[i].customLabels[k];
						  // Matching is case-sensitive and uses index k in both arrays, so
						  // customTBNames and customLabels must be the same length and line up.
						  if(sTBName.equals(params[0][j]) || sLabel.equals(params[0][j])) {
							  found = k;
							  break;
						  }
					  }
					  if(found >= 0) {
						  // If a name occurs twice in the parameters, the first occurrence appends
						  // the field and the second finds it here, so the last value wins.
						  dds[i].customValues[found] = params[1][j];
					  } else {
						  // The three arrays grow together so that names, labels and values stay
						  // index-aligned. For example, names {"Custom_A"} plus the parameter
						  // Status=Done become {"Custom_A","Status"}, the labels gain "Status" and
						  // the values gain "Done". The new field uses the parameter name as both
						  // its table name and its label.
						  String[] tmpTBNames = new String[dds[i].customTBNames.length+1];
						  System.arraycopy(dds[i].customTBNames, 0, tmpTBNames, 0, dds[i].customTBNames.length);
						  tmpTBNames[dds[i].customTBNames.length] = params[0][j];
						  dds[i].customTBNames = tmpTBNames;

						  String[] tmpLabels = new String[dds[i].customLabels.length+1];
						  System.arraycopy(dds[i].customLabels, 0, tmpLabels, 0, dds[i].customLabels.length);
						  tmpLabels[dds[i].customLabels.length] = params[0][j];
						  dds[i].customLabels = tmpLabels;

			              Object[] tmpValues = new Object[dds[i].customValues.length+1];
			              System.arraycopy(dds[i].customValues, 0, tmpValues, 0, dds[i].customValues.length);
			              tmpValues[dds[i].customValues.length] = params[1][j];
			              dds[i].customValues = tmpValues;
					  }
				  }
			  }

			  opPerformer.operationSucceeded(triggerData.at.name, null);
		  } catch(Exception exception) {
			  if(debug) exception.printStackTrace();
			  opPerformer.operationInterrupted(triggerData.at.name+" ERROR: "+exception.getMessage(), exception);
		  }
	  }
	  
	  public String getAuthor() {
		    return "Example Vendor, support@vendor.example";
	  }

	  public String getDescription() {
		    return "Opens URL link in browser";
	  }

	  public String getName() {
		    return "Auric CustomSet Plugin";
	  }
}
