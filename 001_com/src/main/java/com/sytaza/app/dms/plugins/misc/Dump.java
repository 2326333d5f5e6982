/*
 * Runs a search recipe for each document and writes the result to disk through a chain of
 * RRDDAgency calls. A request stack carries the trigger parameters, folder IDs and a search block
 * holding the document key. Each call's result becomes the next call's input with agent_type
 * changed, in the order search, optional modify, xsl, dump. Agency variables come from the trigger
 * parameters, FOLDER_ID, the document's operation parameters and the kuitti attributes.
 * target_folder is required, while search_recipe and search_modify fall back to the trigger
 * arguments.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.auric.structure_agent.RRDDAgency;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricServerPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.util.RavaInstructionData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.text.StringList;
import com.sytaza.util.threads.OperationListener;

import java.util.Iterator;
import java.util.Map;

public class Dump extends AuricServerPlugin {

  public void doOp(PluginData pd, OperationListener opPerformer) throws Exception {

	  DocumentData dd[] = null;
	  dd = apd.getDocumentDatas();
	  
	  String targetFolder = requireParam("target_folder");
	  String recipe = getParam("search_recipe", args);
	  String modify = getParam("search_modify", args);
	  String header = getParam("header", "SeaCri_HasChildren");
	  boolean isBaseline = getBooleanParam("is_baseline", false);
	  
	  RavaFile rf = new RavaFile(targetFolder);
	  
	  for(DocumentData documentData: dd) {
		  // Each document gets a fresh stack named with the target folder's name, so attributes
		  // from one document do not carry into the next.
		  RavaRavaDataData stack = new RavaRavaDataData(rf.getName()); 
		  stack.setAttributes(readParamsAsHashtable(false));
		  if(at.opArgs != null && at.opArgs.kuitti != null) stack.addAttributes(at.opArgs.kuitti.getAttributes());
		  stack.setAttribute("folder_id", StringList.arrayToString(documentData.belongToFoldersId));
		  stack.setAttribute("agent_type", "search");
		  stack.setAttribute("recipe", recipe); //Search recipe
		  
		  RavaInstructionData rid = new RavaInstructionData("search block dump trigger top");
		  rid.setAttribute("type", "search_block");
		  rid.setAttribute("recipe", recipe); //Search recipe
		  rid.setAttribute("header", header); //Header for search recipe
		  // With is_baseline set, the document's own key is passed as baseline_key, treating the
		  // document being processed as the baseline.
		  if(isBaseline) {
			  //Put baseline DocKey into search recipe
			  rid.setAttribute("baseline_key", ""+documentData.docKey);
		  }
		  
		  rid.add(new RavaIntegerData("docKey", documentData.docKey));
		  
		  stack.add(rid);
		  
		  //Set search recipe parameters from trigger operation parameters
		  RRDDAgency agency = new RRDDAgency(layer2.getLayer4());
		  
		  agency.setVariables(readParamsAsHashtable(false));
		  //Add custom variables
		  agency.setVariable("FOLDER_ID", StringList.arrayToString(documentData.belongToFoldersId));
		  
		  if(documentData != null && documentData.operationParameters != null) {
			  for(String opName: documentData.operationParameters.keySet()) {
				  agency.setVariable(opName, documentData.operationParameters.get(opName));  
			  }
		  }
		  if(at.opArgs != null && at.opArgs.kuitti != null && at.opArgs.kuitti.getAttributes() != null) {
			  Map att = at.opArgs.kuitti.getAttributes();
			  for(Iterator keys = att.keySet().iterator(); keys.hasNext();) {
				  String s = (String)keys.next();
				  agency.setVariable(s, (String)att.get(s));  
			  }
		  }
		  
		  //run search recipe
		  RavaRavaDataData agentRRDD = agency.execute(sh, stack);
		  //modify result using modify xsl file
		  if(modify != null && modify.trim().length() > 0) {
			  stack = agentRRDD;
			  stack.setAttribute("agent_type", "modify");
			  stack.setAttribute("modify_xsl", modify); //Modify XSL
			  agentRRDD = agency.execute(sh, stack);
		  }
		  //transform results with xsl
		  stack = agentRRDD;
		  stack.setAttribute("agent_type", "xsl");

		  agentRRDD = agency.execute(sh, stack);
		  //dump results under the parent folder of the target folder
		  stack = agentRRDD;
		  stack.setAttribute("agent_type", "dump");
		  // Files are written under the canonical path of the target folder's parent, not under
		  // the target folder itself.
		  stack.setAttribute("base_folder", rf.getParentFile().getCanonicalPath());
		  agentRRDD = agency.execute(sh, stack);
	  }
  }

	  public String getName() {
		    return "Dump";
	  }

	  public String getDescription() {
		    return "Dump";
	  }
}
