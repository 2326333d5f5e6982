/*
 * Admin application whose only change is the controller hook, which returns a
 * RemoteAdminController. The base constructor's messages setup, edit-mode question and read-only
 * fallback work unchanged.
 */
package com.sytaza.app.dms.layers.layer5.admin;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.RemoteAdminController;
import com.sytaza.app.dms.layers.layer5.control.LoginHandler;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.ApplicationException;

public class RemoteAdminApplication extends AdminApplication {
	
	public RemoteAdminApplication(LoginHandler login,MessagesController mc) throws ApplicationException {
		super(login,mc);
	}
	
	/**
	 * Called from the base constructor with the read-only flag derived from the user's answers.
	 */
	protected AdminController createAdminController(Application app, boolean readonly) throws Exception {
		return new RemoteAdminController(app, readonly);
	}
}
