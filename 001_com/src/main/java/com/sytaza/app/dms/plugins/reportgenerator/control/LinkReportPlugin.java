package com.sytaza.app.dms.plugins.reportgenerator.control;

import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.algorithms.ReportGenerator;
import com.sytaza.util.threads.OperationListener;

import java.text.ParseException;
import java.util.Properties;

/**
 * Class for a report plugin functionality from the client side.
 * This extends AuricPlugin.
 */
public class LinkReportPlugin extends AuricPlugin {
	
	/**
	 * This statement makes the plugin available to the client.
	 */
	static {
		try {
			PluginManager.register(new LinkReportPlugin());
		}
		catch(PluginException pe) {
			pe.printStackTrace();
		}
	}

	/**
	 * Makes the doOperation function
	 * which does the plugin.
	 */
	public void doOperation(PluginData pd, OperationListener ol) 
	                                                    throws PluginException {
		// Generates the report for the triggered documents and copies its preview text to the
		// system clipboard, without a dialog.
		AuricPluginData apd = (AuricPluginData)pd;
		TriggerData td = apd.getTriggerData();
		SessionHandle sh = apd.getTriggerData().sh;
		PluginModule pm = apd.getPluginModule();
		DocumentData[] dds = apd.getDocumentDatas();
		
		StreamModule sm = null; 
		// The stream module comes from the first document only; with no documents it stays null.
		if( dds != null && dds.length > 0 )
			sm = dds[0].getStreamModule();
		String pdd = apd.getPluginData();
		String pn = apd.getPluginName();
		ReportGenerator repgen = null;
		try {
		
			repgen = new ReportGenerator( dds, sh, pm, 
		                             pn, pdd, sm, new Properties() );
		
		}
		catch( ParseException pe ) {
			pe.printStackTrace();
			// A parse error in the report definition is rethrown as PluginException 13 with its
			// message.
			throw new PluginException( 13, pe.getMessage() ); 
		}
		boolean something_done = false;
		
		String text = repgen.getReportPreview();
		ClipboardReport.clipboardReport( text );
		something_done = true;
		// Success is reported whatever the clipboard copy did, and the message names the trigger's
		// action.
		ol.operationSucceeded( td.at.name + " succeeded", null );
		
	}    
	
	/**
	 * Returns the author of the plugin.
	 */
	public String getAuthor() {
		return "Example Vendor, contact@vendor.example";
	}    
	
	/**
	 * Returns the description of the plugin.
	 */	
	public String getDescription() {
		return "Link Report generator.";
	}
	
	/**
	 * Returns the name of the plugin.
	 */		
	public String getName() {
		return "Auric LinkReportPlugin";
	}
}
