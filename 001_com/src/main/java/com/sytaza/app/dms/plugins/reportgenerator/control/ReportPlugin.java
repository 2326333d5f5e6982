/*
 * Builds a report preview for the trigger's documents with ReportGenerator and shows it in a
 * ReportGUI. The window's OK button can then write the possibly edited text to a file, copy each
 * document's primary client file to a backup directory, print, and copy the text to the clipboard,
 * each only when the window asks for it. doOperation prepares the window, and ButtonListener acts
 * after it returns. The trigger data kept in a field supplies the name used in result messages.
 */
package com.sytaza.app.dms.plugins.reportgenerator.control;

import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.dms.plugins.reportgenerator.gui.ReportGUI;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.algorithms.ReportGenerator;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.threads.OperationListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Properties;

/**
 * Class for a report plugin functionality from the client side.
 * This extends AuricPlugin.
 */
public class ReportPlugin extends AuricPlugin {
	
	/**
	 * Set by doOperation and read by ButtonListener for message text, so a later run on the same
	 * instance replaces it.
	 */
	private TriggerData triggerdata;
	
	/**
	 * This statement makes the plugin available to the client.
	 */
	static {
		try {
			PluginManager.register(new ReportPlugin());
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
		// The window is created first so it can be disposed of if the report definition fails to
		// parse; that case ends the run with PluginException 13.
		ReportGUI gui = new ReportGUI();
		AuricPluginData apd = (AuricPluginData)pd;
		triggerdata = apd.getTriggerData();
		SessionHandle sh = apd.getTriggerData().sh;
		PluginModule pm = apd.getPluginModule();
		DocumentData[] dds = apd.getDocumentDatas();
		String pdd = apd.getPluginData();
		String pn = apd.getPluginName();
		
		StreamModule sm = null; 
		// The stream module comes from the first document only and stays null when there are no
		// documents.
		if( dds != null && dds.length > 0 )
			sm = dds[0].getStreamModule();
		ReportGenerator repgen = null;
		try {
		
			repgen = new ReportGenerator( dds, sh, pm, 
		                             pn, pdd, sm, new Properties() );
		
		}
		catch( ParseException pe ) {
			
			gui.dispose();
			throw new PluginException( 13 ); 
		}
		String text = repgen.getReportPreview();
		gui.report_text_field.setText( text );
		gui.addButtonListener( new ButtonListener( gui, ol, repgen, dds ) );
		
	}
	
	class ButtonListener implements ActionListener {
		String event_name = "";
		ReportGUI gui;
		OperationListener ol;
		ReportGenerator repgen;
		DocumentData[] dds;
		
		public ButtonListener( ReportGUI gui, OperationListener ol, 
								ReportGenerator repgen, DocumentData[] dds ) {
			 this.gui = gui;
			 this.ol = ol;
			 this.repgen = repgen;
			 this.dds = dds;
		}
			
		/**
		 * Compares the action command with the text of buttons built from the same keys the window
		 * uses. Cancel closes the window and reports a suppressed AuricException.
		 */
		public void actionPerformed( ActionEvent ae ) {
			event_name = ae.getActionCommand();	
			RavaButton cancel = new RavaButton("GuiBtn_Cancel");
			RavaButton ok = new RavaButton("RepBtn_OK");
			if( event_name.equalsIgnoreCase( cancel.getText() ) ) {
				gui.dispose();
				Exception exception = new Exception("Plugin ReportPlugin cancelled" );
				AuricException e = new AuricException(113000, exception);
				e.setSupressed(true);
				ol.operationInterrupted( "RepMsg_ReportNotMade", 
													e );
			}
			else if( event_name.equalsIgnoreCase( ok.getText() ) ) {
				String file = "";
				try {
					
					file = gui.getReportFileName();	
				}
				catch( ParseException pe ) {
					
					ol.operationInterrupted( triggerdata.at.name + " ERROR: " + pe.getMessage(), null ); 
				}
				boolean something_done = false;
				// A null or blank name skips this step. An unreadable name is reported as
				// interrupted, but the remaining steps still run.
				if( file != null && file.trim().length() != 0 ) {
					try {
						String report = gui.report_text_field.getText();
						repgen.makeReportToFile( report, file ); 
						something_done = true;
					}
					catch( ParseException pe ){
						
						ol.operationInterrupted( triggerdata.at.name + " ERROR: " + pe.getMessage(), null );
					}
				}	
				try {
					file = gui.getBackUpDirName();	
				}
				catch( ParseException pe ) {
					
					file = null;
					ol.operationInterrupted( triggerdata.at.name + " ERROR: " + pe.getMessage(), null );
				}
				if( file != null && file.trim().length() != 0 ) {
					try {
							// Any failure stops the copying of the remaining files, yet the step
							// still counts as done.
							for( int i = 0; i < dds.length; i++ ){
								
								FileManager.copyFileToDir( dds[i].files.getPrimaryClientFile() + "", file );
							}
					}
					catch( Exception fte ) {
						
						ol.operationInterrupted( triggerdata.at.name + " ERROR: " + fte.getMessage(), null );
					}
					something_done = true;
					
				}
				// Printing and the clipboard do not depend on the file steps, so a blank file name
				// with only the clipboard checked still succeeds.
				if( gui.print() ) {
					PrintReport.printReport( repgen );
					something_done = true;
				}
				if( gui.clipboard_cb.isSelected() ) {
					
					String prevreport = gui.report_text_field.getText();
					ClipboardReport.clipboardReport( prevreport );
					something_done = true;
				}
				gui.dispose();
				// Success needs at least one step done; with nothing chosen, the run ends with a
				// "Field empty" message.
				if( something_done ) 
					
					ol.operationSucceeded( triggerdata.at.name + " succeeded", null );
				else 
					
					ol.operationInterrupted( triggerdata.at.name + " ERROR: Field empty", null );
			}   
		}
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
		return "Report generator.";
	}
	
	/**
	 * Returns the name of the plugin.
	 */		
	public String getName() {
		return "Auric Raport";
	}
}
