/*
 * Registers an instance with the plugin manager when the class loads. For each document it stamps
 * the current event key on the document data and renders XML through the style sheet named by the
 * trigger arguments, with sheets joined and custom definitions enabled. It then parses that XML
 * back into a document data that replaces the entry in the array. The original file group is kept
 * when the parsed result carries none. Success is reported per document, and the first exception
 * ends the loop and is reported once as an interruption.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.auric.xml.DocumentXMLGenerator;
import com.sytaza.app.auric.xml.DocumentXMLParser;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.xml.StyleSheet;

import java.io.StringWriter;

/**
 * Transforms each document with an XSL sheet and reads the result back into the document data.
 */
public class XSLPlugin extends AuricPlugin
{

	private boolean debug = DMSConstants.debug;

	static {
		try {
			PluginManager.register(new XSLPlugin());
		} catch (PluginException e) {
			e.printStackTrace();
		}
	}

	public void doOperation(PluginData pd, OperationListener ol)
			throws PluginException {
		if (debug)
			System.out.println("[XSLPlugin] Starting...");

		// set parameters
		setVariables((AuricPluginData) pd);
		AuricPluginData apd = (AuricPluginData) pd;
		SessionHandle sessionhandle = apd.getTriggerData().sh;
		TriggerData triggerData = apd.getTriggerData();
		apd.getPluginModule();

		DocumentData[] dds = apd.getDocumentDatas();
		DocumentData docData = new DocumentData();
		String args = apd.getActionTrigger().trigArgs;
		String origparams = apd.getActionTrigger().trigParams;
		int location = apd.getActionTrigger().runAtLocation;
		try {

			for (int i = 0; i < dds.length; i++) {
				int event = apd.getEventData().eventKey;
				// The event is set before rendering, so the generator gets it along with the rest
				// of the document.
				dds[i].event = event;
				
				StringWriter swFile = new StringWriter();
				
				
				DocumentXMLGenerator dxmlg = new DocumentXMLGenerator(new StyleSheet(args,null),false,null,sh,dds[i],"");
				dxmlg.setSessionsInfo(apd.sessionInfo,null);
				
				dxmlg.joinSheets = true;
				dxmlg.ignoreLinks = false;
				dxmlg.loadRelations = false;
				dxmlg.localVariables = readParamsAsHashtable(false);

				dxmlg.findCustomDefinitions = true;

				
				RavaEncodedString res =  dxmlg.getXML();
				
				// parse the result back, keeping the original files if the result has none
				RavaFileGroup files = dds[i].files;
				// Clearing the files before parsing lets the check below tell whether the parsed
				// XML supplied its own file group.
				dds[i].files = null;
				// The parsed result replaces the array entry; the update_links parameter is passed
				// as a flag to the parser.
				dds[i] = DocumentXMLParser.getDocumentData(res.toString(), dds[i],this.isParam("update_links"));
				// A null result is left as null and gets no files back.
				if(dds[i]!=null && dds[i].files==null)
					dds[i].files = files;

				if (dds != null && dds[i] != null) {

				}
				// Because this reports per document, a run of three documents that fails on the
				// third reports two successes and then one interruption.
				ol.operationSucceeded(triggerData.at.name, null);
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();

			ol.operationInterrupted(triggerData.at.name + " ERROR: " + e.getMessage(), e);
		}
	}

	public String getAuthor() {

		return "Plugin Vendor, support@vendor.example";
	}

	public String getDescription() {

		return "Opens URL link in browser";
	}

	public String getName() {

		return "Auric XSLPlugin Plugin";
	}

}
