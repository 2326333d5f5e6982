/*
 * Builds the administration menu and opens the admin windows for one Application. getRavaSelect
 * and openFrame both ask layer4 whether the session has admin rights, once with no extra argument
 * (local admin) and once with "ANY" (remote admin). A check that throws is printed and counts as
 * false. Local admin wins when both checks pass: it gets user configuration, the log panel and an
 * AdminFrame entry, while remote admin gets only a RemoteAdminFrame entry. Every action reads the
 * shared app field when it fires, not when it is built.
 */
package com.sytaza.app.dms.layers.layer5.gui.admin;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.admin.AdminApplication;
import com.sytaza.app.dms.layers.layer5.admin.RemoteAdminApplication;
import com.sytaza.app.dms.layers.layer5.admin.gui.AdminFrame;
import com.sytaza.app.dms.layers.layer5.admin.gui.RemoteAdminFrame;
import com.sytaza.app.dms.layers.layer5.gui.log.LogMessagesPanel;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaSelect;
import com.sytaza.util.gui.RavaSelect2;

import java.awt.event.ActionEvent;

public class AdministrationControlTool {
    /**
     * Set once in the constructor. The action bodies check it for null, but getRavaSelect and
     * openFrame dereference it directly.
     */
    protected Application app;

public AdministrationControlTool(Application app) {
    this.app = app;
}
/**
 * @return com.sytaza.util.gui.RavaAction
 */
public RavaAction getUserConfiguration() {
	// Returns a new action object on each call.
	return UserConfig.getRavaAction(app);
}
/**
 * @return com.sytaza.util.gui.RavaAction
 */
public RavaAction getLogMessagesPanel() {
	RavaAction b = new RavaAction("GuiAct_LogTool") {
		public void actionPerformed (ActionEvent event) {
			if (app != null) {
				// Building the panel is the whole effect of this action. Nothing happens when app
				// is null.
				LogMessagesPanel t = new LogMessagesPanel(app);
			}
		}
	};
return b;
}
/**
 * @return com.sytaza.util.gui.RavaAction
 */
public RavaAction getAdminWindow() {
	RavaAction b = new RavaAction("GuiAct_AdminAdminWindow") {
		public void actionPerformed (ActionEvent event) {
			if (app != null) {
			}
		}
	};
return b;
}
	/**
	 * @return com.sytaza.util.gui.RavaSelect
	 */
public RavaSelect getRavaSelect() {
    RavaSelect rs = new RavaSelect ("GuiAct_AdminMenu");

    
    // Both flags start false, so a check that throws leaves that kind of access off.
    boolean localAdmin = false;
    boolean remoteAdmin = false;

    try {
        localAdmin = app.layer.layer4.
                verifyAdminSession(app.session);
    } catch (Exception e) {
        e.printStackTrace();
    }

    try {
        remoteAdmin = app.layer.layer4.
                verifyAdminSession(app.session, "ANY");
    } catch (Exception e) {
        e.printStackTrace();
    }

	// Local rights are tested first, so a session that passes both checks gets the local menu and
	// no remote entry.
	if (localAdmin) {
	    rs.add(new RavaSelect(getUserConfiguration()));
        rs.add(new RavaSelect(getLogMessagesPanel())); 

        rs.add(new RavaSelect(new RavaAction("GuiAct_AdminAdminWindow") {
	        public void actionPerformed (ActionEvent event) {
		        try {
			        // The parameter defaults to "true". Boolean(String) yields true only for
			        // "true", ignoring case, so a value such as "yes" turns edit mode off.
			        boolean editMode = new Boolean(
			                app.uif.getParameter("ADMIN_EDIT_MODE", "true")).booleanValue();
		            AdminFrame adminFrame = 
                            new AdminFrame(new AdminApplication(
                                    app.getCopyLoginHandler(),
                                    app.messages,
                                    editMode));
		        } catch (Exception ex) {
			        // Failures while building the frame are reported through the message service
			        // instead of escaping the event handler.
			        app.messages.showErrorMessage(ex.getMessage());
		        }
	        } }));

    } else if (remoteAdmin) {
        rs.add(new RavaSelect(new RavaAction("GuiAct_AdminAdminWindow") {
	        public void actionPerformed (ActionEvent event) {
		        try {
		            // Opened with no initial panel and no menu, unlike the remote branch of
		            // openFrame.
		            RemoteAdminFrame adminFrame = 
                            new RemoteAdminFrame(new RemoteAdminApplication(
                                    app.getCopyLoginHandler(),
                                    app.messages), null, null);
		        } catch (Exception ex) {
			        app.messages.showErrorMessage(ex.getMessage());
		        }
            } }));
            
    }

    // With neither right the menu comes back empty.
    return rs;
}
/**
 * If an AdminFrame is already running, it is only switched to panelName, whatever the session's
 * rights. Otherwise a new local or remote frame opens on that panel with the given menu, or
 * nothing opens when neither check passes.
 */
public void openFrame(String panelName, RavaSelect2 menu) {

    boolean localAdmin = false;
    boolean remoteAdmin = false;

    try {
        localAdmin = app.layer.layer4.
                verifyAdminSession(app.session);
    } catch (Exception e) {
        e.printStackTrace();
    }

    try {
        remoteAdmin = app.layer.layer4.
                verifyAdminSession(app.session, "ANY");
    } catch (Exception e) {
        e.printStackTrace();
    }

    try {
        if (AdminFrame.isRunning()) {
	        AdminFrame.openInitialCard(panelName);
        } else if (localAdmin) {
			boolean editMode = new Boolean(
			        app.uif.getParameter("ADMIN_EDIT_MODE", "true")).booleanValue();
		    new AdminFrame(
                    new AdminApplication(
                            app.getCopyLoginHandler(),
                            app.messages, editMode), panelName, menu);
        } else if (remoteAdmin) {
	        new RemoteAdminFrame(
                    new RemoteAdminApplication(
                            app.getCopyLoginHandler(),
                            app.messages), panelName, menu);
        }
    } catch (Exception ex) {
		app.messages.showErrorMessage(ex.getMessage());
    }

}
	public void setRS2(com.sytaza.util.gui.RavaSelect2 rs2Admin) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
