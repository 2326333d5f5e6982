/*
 * LoginHandler for console tools. A constructor connects a LocalLayer5 to the given server and
 * takes the credentials either as arguments or read from standard input. getSessionHandle first
 * sets the message language from the client property for the caller's IP, then opens a session as
 * an import client, then switches to the user's own language if one is stored.
 */
package com.sytaza.app.dms.layers.layer5.clui;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DMSException;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.LoginHandler;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.util.language.Messages;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CommandLineLogin implements LoginHandler {

	protected LocalLayer5 layer;
	protected SessionHandle sh;

	private String serverString;
	private String username, password;
	private String language;
	private boolean debug = false;
	private boolean bomlicense = false;

	public String getURL() {
		return serverString;
	}

	/**
	 * Credentials come from the caller; bomlicense stays false. If the layer can't connect, the
	 * process exits with 1.
	 */
	public CommandLineLogin(String username, String password, String serverString) {
		this.serverString = serverString;
		this.username = username;
		this.password = password;

		try {
			layer = new LocalLayer5(serverString);

			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * The password is echoed as typed. At end of input readLine returns null, and the later login
	 * then fails with "No login or password given!".
	 */
	public CommandLineLogin(String serverString, boolean bomlicense) {
		this.serverString = serverString;

		try {
			layer = new LocalLayer5(serverString);

			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

			System.out.print("Login: ");
			username = br.readLine();

			 System.out.print("Password: (visible) ");
			 password = br.readLine();
			this.bomlicense = bomlicense;

		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	public LocalLayer5 getLayer() {
		return layer;
	}

	public SessionHandle getSessionHandle(LocalLayer5 layer, String myIP, boolean useNtlogin) throws SessionException {
		// useNtlogin is ignored; login always uses the stored name and password.
		return getSessionHandle(layer, myIP);
	}

	/**
	 * A failed language lookup is only logged, so login still goes ahead in the current language.
	 */
	public SessionHandle getSessionHandle(LocalLayer5 layer, String myIP) throws SessionException {

		try {
			language = layer.layer4.getPropertyModule().getClientPropertyForLogin(myIP, "Language");
		} catch (java.rmi.RemoteException rme) {
			layer.logError(rme.getMessage());
		} catch (AuricException rfe) {
			layer.logError(rfe.getMessage());
		}

		try {
			if (language != null) {
				Messages.setLanguage(language);
			}
		} catch (Exception e) {
			layer.logError("Can't set language: " + e.getMessage());
		}

		SessionHandle sh = getSessionHandle(layer, new String[] { myIP }, username,
				password == null ? null : password.toCharArray());
		this.sh = sh;
		// switch to the user's own language, if one is defined
		language = null;
		try {
			language = layer.layer4.getPropertyModule().getUserProperty(sh, "Language");
		} catch (java.rmi.RemoteException rme) {
			layer.logError(rme.getMessage());
		} catch (DMSException rfe) {
			// No language defined.
		}

		try {
			if (language != null) {
				Messages.setLanguage(language);
			}
		} catch (Exception e) {
			layer.logError("Can't set language: " + e.getMessage());
		}

		return sh;
	}

	/**
	 * Any exception from openNewSession becomes the generic SessionException "User login failed!",
	 * without its cause.
	 */
	public SessionHandle getSessionHandle(LocalLayer5 layer, String[] userRoute, String userName, char[] password)
			throws SessionException {

		if (userName == null || password == null) {
			throw new SessionException("No login or password given!");
		}
		try {
			SessionParameters sp = new SessionParameters();
			sp.loginName = userName;
			sp.pw = password;
			sp.userRoute = userRoute;
			// Sessions are always opened with the import client type; the bom flag is set only
			// when bomlicense was requested.
			sp.clientType = SessionParameters.CLIENT_IMPORT;
			if (bomlicense){
				sp.bom = true;
			}
			return layer.layer4.openNewSession(sp);
		} catch (Exception e) {
			/* Log in failed. */
			throw new SessionException("User login failed!");
		}
	}

	public MessagesController getMessages() {
		// No messages controller is provided to callers.
		return null;
	}

}
