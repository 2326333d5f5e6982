/*
 * Changes the database origin of the documents a trigger passes in, either at once or after a
 * confirmation window. doOperation stores the plugin data, session and documents in fields and
 * reads the NEW_ORIGIN, SHOW_GUI, ORIGIN_EDITABLE, ALLOW_OBTAIN and ALLOW_GIVE parameters. It then
 * either calls setOrigin directly or opens an OriginChangerGUI, whose OK button calls setOrigin
 * with the chosen value through ButtonListener. setOrigin reads those fields, so doOperation must
 * run first on the same instance.
 */
package com.sytaza.app.dms.plugins.originchanger.control;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.dms.plugins.originchanger.gui.OriginChangerGUI;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.threads.OperationListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class OriginChangerPlugin extends AuricPlugin {

	private static boolean debug = DMSConstants.debug;
	private AuricPluginData apd = null;

	private SessionHandle sessionHandle;
	private int docKey;
	private DocumentData[] documentDatas;
	/**
	 * Permission flags from ALLOW_OBTAIN and ALLOW_GIVE. doOperation resets both to true on each
	 * run, so one run's parameters do not carry into the next.
	 */
	private boolean allowObtain = true;
	private boolean allowGive = true;

	/**
	 * This statement makes the plugin available to the client.
	 */
	 static {
        // Runs when the class loads and registers one instance with PluginManager. A failed
        // registration is only logged, and the stack trace is printed only when debug is on.
        try {
            System.out.println("Registering OriginChanger plugin");
            PluginManager.register(new OriginChangerPlugin());
        }
        catch (PluginException pe) {
	        System.out.println("OriginChanger plugin registering failed.");
            if (debug)
                pe.printStackTrace();
        }
    }

	/**
	 * Changes the origin of the given documents, optionally through a GUI.
	 */
	public void doOperation(PluginData pd, OperationListener ol)
			throws PluginException {

		DocumentData dd = null;
	    DocumentData[] tmp_dd = null;

	    OriginChangerGUI gui = null;

		if(debug)
			log("OriginChangerPlugin started.");

		// setOrigin reads these fields later, possibly from the button listener after this method
		// has returned, so they must be set before any window is built.
		apd = (AuricPluginData) pd;
	    sessionHandle = ((AuricPluginData) pd).getTriggerData().sh;

		tmp_dd = ((AuricPluginData) pd).getDocumentDatas();
	    if (tmp_dd == null) {
            ol.operationInterrupted("No document.", null);
            return;
		} else {
	        dd = tmp_dd[0];
	        docKey = dd.docKey;
	    }

	    // Collect the distinct origins of the documents.
	    Vector origins = new Vector();

	    // Vector.contains compares with equals, so origins A, B, A give two entries; the count
	    // decides the old-origin label below.
	    for (int i = 0; i<tmp_dd.length; i++) {
			if (origins.contains(tmp_dd[i].origin))
	            continue;
			else
	            origins.add(tmp_dd[i].origin);
		}

	    String newOrigin = null;

	    // Get parameters for building GUI
	    boolean showGUI = true;
	    allowObtain = true;
	    allowGive = true;
	    boolean originEditable = false;
		try {
	        setVariables((AuricPluginData) pd);
			// params[0] holds the names and params[1] the matching values. Names match
			// case-insensitively and a later duplicate overwrites an earlier one. Boolean.valueOf
			// turns anything except "true" (in any case) into false. If reading fails, the error
			// is printed and the defaults stay.
			String[][] params = readParamsPreferFile(false);
	        if (params!=null)
	            for (int i = 0; i < params[0].length; i++)
	                if (params[0][i].equalsIgnoreCase("NEW_ORIGIN"))
	                    newOrigin = params[1][i];
	                else if (params[0][i].equalsIgnoreCase("SHOW_GUI"))
	                    showGUI = Boolean.valueOf(params[1][i]).booleanValue();
	                else if (params[0][i].equalsIgnoreCase("ORIGIN_EDITABLE"))
	                    originEditable = Boolean.valueOf(params[1][i]).booleanValue();
	                else if (params[0][i].equalsIgnoreCase("ALLOW_OBTAIN"))
	                    allowObtain = Boolean.valueOf(params[1][i]).booleanValue();
	                else if (params[0][i].equalsIgnoreCase("ALLOW_GIVE"))
	                    allowGive = Boolean.valueOf(params[1][i]).booleanValue();

	        log("Origin Editable: "+originEditable);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without NEW_ORIGIN, the target defaults to the session's own database ID.
		if (newOrigin==null)
			newOrigin = ((AuricPluginData)pd).sessionInfo.databaseID;
	    documentDatas = tmp_dd;
	    // An editable origin forces the window even when SHOW_GUI is false; with neither set, the
	    // change runs at once with no prompt. The window splits newOrigin on commas, so NEW_ORIGIN
	    // "X, Y" offers the choices X and Y.
	    if (showGUI || originEditable) {
	        // Build a GUI
	        gui = new OriginChangerGUI();
	        if(origins.size()>1)
	            gui.setOldOriginText("Various origins");
	        else
	            gui.setOldOriginText( tmp_dd[0].origin );
	        gui.setNewOriginText(newOrigin);
	        if (originEditable)
	            gui.setNewOriginEnabled(true);
	        // GUI listener
	        gui.addActionListener(new ButtonListener(gui, ol));
	    } else {
	    	// make the origin change
	        setOrigin(newOrigin,ol);
	    }

	}

	private void log(String msg) {
		System.out.println( "[OriginChangerPlugin] "+msg );
    }

	/**
	 * Returns plugins name.
	 */
	public String getName() {
		return "Auric Origin Changer plugin";
	}

	/**
	 * Returns plugins description.
	 */
	public String getDescription() {
		return "Changes the origin of document";
	}

	/**
	 * Returns plugins author information.
	 */
	public String getAuthor() {
		return "Example Vendor";
	}

	class ButtonListener implements ActionListener {
        OriginChangerGUI gui;
        OperationListener operationListener;

	    public ButtonListener(OriginChangerGUI gui, OperationListener operationListener) {
			this.gui = gui;
	        this.operationListener = operationListener;
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent event) {
			System.out.println("[ButtonListener] Action performed.");
			String event_name = event.getActionCommand();

			RavaButton cancel = new RavaButton("GuiBtn_Cancel");
			RavaButton ok = new RavaButton("GuiLog_ButtonOK");

			// Matches the action command against the text of buttons built from the same keys as
			// the window's buttons. Cancel closes the window and reports a suppressed
			// AuricException that names the plugin.
			if (event_name.equalsIgnoreCase(cancel.getText()) ) {
				cancel=null;
				ok=null;
				gui.dispose();

				AuricException ae = new AuricException(113000, new String[] { apd.getPluginName() });
				ae.setSupressed(true);
	            operationListener.operationInterrupted("TriDia_QuestionCanceled", ae);

			} else if (event_name.equalsIgnoreCase(ok.getText()) ) {
				cancel=null; ok=null;
	            String new_origin = gui.getNewOriginText();
                gui.removeActionListener(new ButtonListener(gui, operationListener));
                setOrigin(new_origin,operationListener);
				gui.dispose();
			}
		}
	}

    private void setOrigin(String newOrigin, OperationListener operationListener) {
        PluginModule pm = apd.getPluginModule();
        // Obtaining means the target is the local database ID; giving means any other target. Each
        // is refused before any document is touched when its flag is false.
        if (!allowObtain && newOrigin.equals(apd.sessionInfo.databaseID)) {
        	operationListener.operationInterrupted("TriDia_OriginObtainDenied", null);
        	return;
        } else if (!allowGive && !newOrigin.equals(apd.sessionInfo.databaseID)) {
            operationListener.operationInterrupted("TriDia_OriginGiveDenied", null);
            return;
        }

        boolean success = true;
        try {
		    TriggerLauncher tl = new TriggerLauncher( pm, pm.getDocumentModule(sessionHandle), null);

        	// Each document needs the local database as either its current origin or the target.
        	// The first document with neither stops the loop, and documents before it stay
        	// changed. Documents already at the target are skipped. Example: local L, target M,
        	// documents with origins L then N: the first becomes M, the second interrupts the run.
        	for( int i=0; i<documentDatas.length; i++ ) {
				if (!documentDatas[i].origin.equals(apd.sessionInfo.databaseID) && !newOrigin.equals(apd.sessionInfo.databaseID) ) {
					operationListener.operationInterrupted("TriDia_NoLocalDatabaseAsTargetOrSource", null );
					return;
        		} else if( !documentDatas[i].origin.equals(newOrigin) ) {
				    // A false result marks failure, but the loop goes on with the remaining
				    // documents; an exception ends the loop and also counts as failure.
				    if (!tl.changeDocDBID(sessionHandle, documentDatas[i].docKey, newOrigin))
						success = false;
                }
			}

		} catch (Exception e) {
			success = false;
			if (debug)
				e.printStackTrace();
			else
				log("Error when updating metadata: "+e.getMessage());
		}

		if (success)
	        operationListener.operationSucceeded("TriDia_InfoOperationSucceeded", null);
		else
	        operationListener.operationInterrupted("TriDia_InfoOperationFailed", null);
    }
}
