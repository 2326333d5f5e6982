package com.sytaza.app.dms.odmaserver;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PropertyModule;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.language.Messages;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 *
 * Listens for connections coming from the ODMA dll.
 * Each accepted connection is handed to a new ODMAAction thread.
 *
 */
 public class ODMAListener extends Thread {
	// Keeps listening while this is true
	private volatile boolean running = true;

	// Current session
	private Application app = null;

	// ODMA setup data read from database
	private Setup setupData = null;

	// Memory storage for quick access data
	private Cache cache = null;

	// Last command that ODMA dll has send
	private String lastCommands[] = new String[2];

/**
 * 
 * @param _app Application of the current session
 */
    public ODMAListener(Application _app) {
		app = _app;
		// Setup is an inner class whose constructor reads app.session, so app must be assigned
		// before this line.
		setupData = new Setup();
		// Cache takes setupData.debug, so Setup has to be built first.
		cache = new Cache(app, setupData.debug);
		cache.session = app.session;
				
		// Both slots start empty, and this same array instance is passed to every ODMAAction.
		lastCommands[1] = ""; lastCommands[0] = "";
		
		if (setupData.debug && setupData.odmaEnabled)
			log("Starting ODMA listener");
    }
	
	/**
	 * Sets the variable, when it is put to 'false', listener quits in some time.
	 */
	public void stopThread() {
		// run() only checks this between accept calls, so the listener can take up to
		// listenTimeout ms (500 by default) to stop.
		running = false;
		if (setupData.debug)
			log("Stopping ODMA listener");
	}
	
	/**
	 * Listens socket for connection coming from the ODMA dll
	 */
	public void run() {
		// When ODMA is disabled, no socket is opened and no error is shown, because the try block
		// below is never entered.
		if (!setupData.odmaEnabled) return;
			
		ServerSocket sSocket = null;
		// UnknownHostException and SocketException are subclasses of IOException, so their catches
		// must stay before the IOException catch.
		try {
			// Backlog of 1, bound to loopback only, so only processes on this machine can connect.
			sSocket = new ServerSocket(setupData.socketNumber, 1, InetAddress.getByName("127.0.0.1"));
			// Time out accept regularly so the loop condition gets checked
			sSocket.setSoTimeout(setupData.listenTimeout);
			if (setupData.debug) log("Listening 127.0.0.1:"+setupData.socketNumber);
		} catch (UnknownHostException exp) {
			if (setupData.debug) {
				log("Cannot get address of localhost, terminating ODMA listener");
				log(exp.toString());
			}
			sSocket = null;
			return;
		} catch (SocketException exp) {
			if (setupData.debug) {
				log("Cannot set socket timeout, terminating ODMA listener");
				log(exp.toString());
			}
			sSocket = null;
			return;
		} catch (IOException exp) {
			if (setupData.debug) {
				log("Cannot create ServerSocket, terminating ODMA listener");
				log(exp.toString());
			}
			sSocket = null;
			return;
		} finally {
			// Tell the user that the listener has failed to start
			if (sSocket == null) {app.messages.showErrorMessage(Messages.get("Odma_FailedToStart"));}
		}
		
		// Also stops once the application is no longer alive, even if stopThread was never called.
		while(running && app.isAlive()) {
			try {
				Socket connect = sSocket.accept();
				connect.setKeepAlive(true);
				new ODMAAction(connect, setupData, app, cache, lastCommands).start();
			} catch (InterruptedIOException exp) {
				// Accept timed out, nobody is trying to communicate
			}
			catch (Exception exp) {
				if (setupData.debug) {
					log("Error when trying to establish contact to dll:");
					exp.printStackTrace();
				}
				try {
					// Pause after an unexpected error so that a failure which keeps repeating does
					// not spin the loop.
					sleep(500);
				} catch (Exception expp) {}
			}
		}
		try {
			sSocket.close();
		} catch (Exception exp) {
			if (setupData.debug) exp.printStackTrace();
		}
	}
	
	public class Setup {
		// How many times dll retry if socket connection fails
		public int retryCount = 5;
		// Timeout of the listening socket
		public int listenTimeout = 500;
		// Socket the listener listen to
		public int socketNumber = 9234;
		// Should debug messages be shown
		public boolean debug = DMSConstants.debug;
		// Is ODMA enabled
		public boolean odmaEnabled = false;
		// Retrieving setup has succeeded
		private boolean ok = false;
		
		public boolean retrieved() {return ok;}
		
		/**
		 * If the session or property module cannot be obtained, all defaults are kept and
		 * retrieved() stays false.
		 */
		public Setup() {
			SessionHandle session = null;
			PropertyModule pModule = null;
			try {
				session = app.session;
				LocalLayer5 layer = app.layer;
				pModule = LocalLayer5.layer4.getPropertyModule();
			} catch (Exception exp) {
				if (debug) { 
					log("Failed to get setupData, using defaults");
					exp.printStackTrace();
				}
				return;
			}
			ok = true;
			String tmp = null;
			// Is ODMA enabled
			try { 
				// Each property is read in its own try, so a missing or malformed value keeps only
				// that field's default.
				tmp = pModule.getClientProperty(session, "OdmaEnabled");
				if (tmp != null) odmaEnabled = (new Boolean(tmp)).booleanValue();
			} catch (Exception exp) {}
			// we do not need no more info
			if (!odmaEnabled) return;
			// Should debug messages be shown
			try { 
				tmp = pModule.getClientProperty(session, "OdmaDebug");
				if (tmp != null) debug = (new Boolean(tmp)).booleanValue();
			} catch (Exception exp) {}
			// Socket ODMA listener listen to
			try { 
				tmp = pModule.getClientProperty(session, "OdmaSocketNumber");
				// A non-numeric value throws NumberFormatException, which is swallowed, so the
				// default 9234 stays.
				if (tmp != null) socketNumber = (new Integer(tmp)).intValue();
			} catch (Exception exp) {}
			// Timeout of the listening socket
			try { 
				tmp = pModule.getClientProperty(session, "OdmaListenTimeout");
				if (tmp != null) listenTimeout = (new Integer(tmp)).intValue();
			} catch (Exception exp) {}
			// How many times dll retry if socket connection fails
			try { 
				tmp = pModule.getClientProperty(session, "OdmaRetryCount");
				if (tmp != null) retryCount = (new Integer(tmp)).intValue();
			} catch (Exception exp) {}
		}
	}	
	public void log(String msg) {
		System.out.println("[ODMAListener] "+msg);
	}
}
