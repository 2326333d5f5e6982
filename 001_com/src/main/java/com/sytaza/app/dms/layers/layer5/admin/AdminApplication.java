/*
 * Builds the admin application for a login by choosing a messages controller, asking the user
 * whether to open in edit mode, and then creating the admin controller through
 * createAdminController, which subclasses override to change where admin data is reached. If
 * anything in that step throws, the user sees the error and is offered a read-only controller
 * instead. Declining that offer, or a second failure, ends construction with an
 * ApplicationException carrying the first error's message.
 */
package com.sytaza.app.dms.layers.layer5.admin;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.LocalAdminController;
import com.sytaza.app.dms.layers.layer5.control.LoginHandler;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.ApplicationException;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.util.language.Messages;

public class AdminApplication extends Application {
	
	private AdminController admin;
	
	public AdminApplication(LoginHandler login,MessagesController mc) throws ApplicationException {
		this(login,mc,true);
		
	}
	public AdminApplication(LoginHandler login,MessagesController mc,boolean editMode) throws ApplicationException {
		super(login);
		// the theme images the look and feel draws come from imageurl, read with the user properties as the search client reads them
		try {
			new UiFunctions(this, null, null).readUserProperties();
		} catch (Exception e) {
			// A failure to read the user properties is only printed, and construction goes on.
			System.err.println(e);
		}

		try {
			// A messages field that is already non-null is kept; otherwise the passed controller
			// is used, and a Swing-backed one is built only when none was passed.
			if (messages == null)
				if(mc!=null) messages=mc;
				else messages = new MessagesController(this, new SwingMessagesFactory(this));
			// the user's answer decides the mode, whatever was passed in
			editMode = messages.askQuestion(Messages.get("AdmMsg_Open_In_Edit_Mode"), "GuiBtn_Yes", "GuiBtn_No", true);
			// The read-only flag is the negated answer: Yes opens writable, No opens read-only.
			admin = createAdminController(this, !editMode);
		} catch (Exception e) {
			if (!messages.askQuestion(e.getMessage() + "\n" + Messages.get("AdmMsg_Locked_Open_In_Read-OnlyMode"))) 
				throw new ApplicationException(e.getMessage());
			try {
				admin = createAdminController(this, true);
				if (messages == null)
					if(mc!=null) messages=mc;
					else messages = new MessagesController(this, new SwingMessagesFactory(this));
			} catch (Exception e2) {
				// The message thrown is the first failure's, not that of the read-only retry.
				throw new ApplicationException(e.getMessage());
			}
		}
	}
	
	/**
	 * Hook called from the constructor; the default gives local access.
	 */
	protected AdminController createAdminController(Application app, boolean readonly) throws Exception {
		return new LocalAdminController(app, readonly);
	}
	
	public void printApplicationInfo() {
		return;
	}
	
	public AdminController getAdminController() {
		return admin;
	}
}
