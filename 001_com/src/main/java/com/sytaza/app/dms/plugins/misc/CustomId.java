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

/**
 * Replaces one character of the document id with a character taken
 * from the value of the custom field named by the trigger arguments.
 */
public class CustomId extends AuricPlugin {

	private boolean debug = DMSConstants.debug;
	
	  static {
	    try {
	      PluginManager.register( new CustomId() );
	    } catch( PluginException e ) {
	      e.printStackTrace();
	    }
	  }
	  
	  /**
	   * For each document, finds the custom field named by the trigger args, ignoring case and
	   * with or without a "Custom_" prefix. It takes the first character between the last "(" and
	   * ")" of that field's value and puts it at index 3 of docID. Example: value "x(Q)" and id
	   * "ABC123" give "ABCQ23".
	   */
	  public void doOperation(PluginData pd, OperationListener opPerformer) throws PluginException {

		  if(debug) System.out.println("[CustomID Plugin] Starting to modify documents id.");
		  
		  AuricPluginData apd = (AuricPluginData)pd;
		  SessionHandle sessionhandle = ((AuricPluginData)pd).getTriggerData().sh;
		  TriggerData triggerdata = ((AuricPluginData)pd).getTriggerData();
		  apd.getPluginModule();
		  DocumentData[] dds = apd.getDocumentDatas();
		  DocumentData sourcedd = new DocumentData();
		  String args = apd.getActionTrigger().trigArgs;
		  int location = apd.getActionTrigger().runAtLocation;
		  
		  String idToReplace = null;
		  String replacedId = null;
		  String customField = null; // this will contain the custom field data 
		  String customValue = null; // this will contain the custom value
		  String repString = null;
		  
		  try {
			  if(dds != null && dds.length > 0) {
				  for(int i=0; i < dds.length; i++) { // loop through all requested documents.
					  if(dds[i] != null) {

						  customField = args;
						  String[] customTBs = dds[i].customTBNames; // Get custom tb names "Custom_xxxx" from documentdata
						  String[] customLabels = dds[i].customLabels; // Get custom labels from documentdata
						  
						  // check whether documentdata provides tb names
						  if(customTBs == null || customTBs.length < 1) {
							  // Falls back to labels when there are no table names. Values are
							  // still read by the same index, so labels must be in value order.
							  customTBs = customLabels;
							  if(debug) System.out.println("[CustomID Plugin] Using custom labels");
						  }
						  
						  if(customTBs != null && customTBs.length > 0) {
							  Object[] customValues = dds[i].customValues; // Get values list from documentdata
							  
							  // look up given field name from value list
							  for(int j=0; j < customTBs.length; j++) {
								  if(debug) System.out.println("[CustomID Plugin] Checking custom '"+customTBs[j]+"' == '"+customField+"'");
								  if(customTBs[j] != null && (customTBs[j].equalsIgnoreCase(customField) || customTBs[j].equalsIgnoreCase("Custom_"+customField))) { // we try to match label and  name
									  if(debug) System.out.println("[CustomID Plugin] Match");
									  customValue = ""+customValues[j]; // get custom value as string from the values list
									  if(debug) System.out.println("[CustomID Plugin] Value='"+customValue+"'");
									  // we expect format val(xxx), where xxx <- replacing string
									  // get 1st char from the string between last "(" and ")" chars
									  repString = customValue.substring(customValue.lastIndexOf("(")+1, customValue.lastIndexOf(")"));
									  if(debug) System.out.println("[CustomID Plugin] Replace char='"+repString+"'");
									  
									  char repChar = repString.charAt(0);

									  //Start with full ID
									  idToReplace = dds[i].docID;
									  
									  if(debug) System.out.println("[CustomID Plugin] Replacing='"+idToReplace+"'");
									  
									  // Replace the character at index 3 with repChar
									  if (idToReplace != null && idToReplace.length() > 3) {
										  idToReplace =  idToReplace.substring(0, 3) + repChar + idToReplace.substring(4);
										  replacedId = idToReplace;
										  dds[i].docID = replacedId;
										  break;
									  }
								  }
							  }
						  } else {
							  if(debug) System.out.println("[CustomID Plugin] No custom names/labels");
						  }
						  if(debug) System.out.println("[CustomID Plugin] documents id (after trigger)= '"+dds[i].docID+"'");
					  }
				  }
			  }
			  opPerformer.operationSucceeded(triggerdata.at.name+" succeeded", null);
		  } catch(Exception exception) {
			  if(debug) exception.printStackTrace();
			  opPerformer.operationInterrupted(triggerdata.at.name+" ERROR: "+exception.getMessage(), null);
		  }
	  }

	  public String getAuthor() {
		    return "Example Vendor, support@vendor.example";
	  }

	  public String getDescription() {
		    return "Custom Id Plugin";
	  }

	  public String getName() {
		    return "Auric Custom Id";
	  }
}
