package com.sytaza.app.dms.layers.layer5.gui;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.DMSCommand;
import com.sytaza.app.dms.layers.layer5.control.LoginHandler;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.SearchFactory;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.dms.layers.modules.replication.StandardStringKeyGenerator;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.autologin.SessionStorageHandler;
import com.sytaza.util.RFException;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.language.Messages;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;

import solrivex.util.BaseX;
import solrivex.util.Log;
import solrivex.util.Randomizer;

/**
 * A class to handle user login
 * 
 * <p>If user and password have been given on the command line, no dialog is shown.
 * Otherwise, NT login through the browser, stored login values or a stored local session
 * are tried, and if none of them gives a session, a login dialog asks for the credentials
 * until the login succeeds.</p>
 */
public class LoginDialog2 implements LoginHandler {

	/** Layer to access session management */
   protected LocalLayer5 layer;
	
	/** Current session */
	protected SessionHandle sh;
	
	/** Error or alert messages for the user */
	protected String message = "";

	/** Login name */
	private String username;
	
	/** Password */
	private String password;
	
	/** Search factory passed to the login frame */
	private SearchFactory sf;

	/** URL of the server to contact */
	private String serverURL;

	/** Should we attempt to login by NT login? */
	private boolean ntlogin = false;

	/** Is NT login enabled by the login properties? */
	private boolean ntloginProp = false;

	/**
	 * When true, every attempted credential set is copied into the static fields below for
	 * automatic relogin.
	 */
	private boolean storeValues=false;

	/**
	 * These are static, so stored credentials are shared by all instances and reused by later
	 * getSessionHandle calls.
	 */
	private static String string1;

	private static char[] charArray1;

	private static String string2;

	private static String string3;

	private static UiFunctions uif;

	private boolean propsRead = false;

	/**
	 * When true, any failure of the stored-session login exits the process with status 1.
	 */
	public static boolean QUIT_IF_AUTOLOGIN_FAILS = false;

	static {
		// The preload is optional, and its absence is ignored.
		try {
			// Preload MultisheetComponent if it is available
			Class.forName("com.sytaza.app.dms.layers.layer5.gui.components.MultisheetComponent");
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Defaut constructor
	 * @throws Exception If no server is given
	 */
	public LoginDialog2() throws Exception {
		this((String)null);
	}
		
	/**
	 * Constructor with URL
	 * @param s Server to connect to
	 * @throws Exception If no server is given
	 */
	public LoginDialog2(String s) throws Exception{
		this(s, new UiFunctions(null, null, s == null ? new java.util.Hashtable() : new java.util.Hashtable(java.util.Map.of("server", s))));
		// a tool started with a server URL alone: the texts shipped with the program, unless the tool read its own
		if (Messages.getLanguage() == null)
			Messages.initMessages(LoginDialog2.class.getResource("/lang/"));
	}
	
	/**
	 * Constructor with UIF
	 * @param uif UIfFunction object
	 * @throws Exception If no server is given
	 */
	public LoginDialog2(UiFunctions uif) throws Exception{
		// uif must not be null, because the property is read before the null check below.
		serverURL = uif.getProperty("server");
      log10("server: " + serverURL);
		// This is static, so the most recently constructed dialog sets the uif that every instance
		// uses.
		LoginDialog2.uif = uif;
		if(uif != null){
			storeValues = DMSConstants.stringToBoolean(uif.getParameter("STORE_LOGIN"),false);
		}
	}

	/**
	 * Constructor with URL and UIF
	 * @param s Server to connect to
	 * @param uif UifFunction object
	 * @throws Exception If no server is given
	 */
	public LoginDialog2(String s,UiFunctions uif) throws Exception{
		serverURL=s;
		LoginDialog2.uif = uif;
		if(uif != null){
			storeValues = DMSConstants.stringToBoolean(uif.getParameter("STORE_LOGIN"),false);
		}
	}

	/** Gets the server URL */
	public String getURL() {
		return serverURL;
	}
   
	/**
	 * Constructor with command line parameters
	 * @param comm Command
	 * @throws Exception If no server is given
	 */
	public LoginDialog2(DMSCommand comm) throws Exception{
		this(comm,null,null);
	}
	
	/**
	 * Constructor with all available parameters
	 * @param comm Command
	 * @param sf Search factory object
	 * @param serverURL Server to connect to
	 * @throws Exception If no server is given
	 */
	public LoginDialog2(DMSCommand comm, SearchFactory sf, String serverURL) throws Exception{
		// Through this(serverURL) the shared static uif is replaced by one that knows only the
		// server, and storeValues stays false.
		this(serverURL);
		this.sf=sf;

		// Exceptional case
		if (comm==null) return;
		
		// Set name and password
		username = comm.getLoginname();
		password = comm.getPassword();
	}

	/** Public method to access session handle from any external application program.
	 * For this method, both uiFunction and LocalLayer object must be given.
	 * @param layer LocalLayer object
	 * @param myIP IP address
	 * @return Session handle
	 * @throws SessionException If the session handle cannot be established.
     */
	public SessionHandle getSessionHandle(LocalLayer5 layer, String myIP) throws SessionException {
        // Delegates with NT login disabled.
        return getSessionHandle(layer, myIP, false);
    }

	private void readProps(LocalLayer5 layer) throws SessionException{
		this.layer=layer;

		String myIP = null;

        String[] ip = { myIP };
        String language = null;

        // Check that the client version matches the server version unless the check is disabled
        if (uif != null && DMSConstants.stringToBoolean(uif.getParameter("CHECK_AURIC_VERSION"),true)){
            try {
                String sv = layer.login_prop_version;
                String cv = DMSConstants.getVersion();
                if (!cv.equalsIgnoreCase(sv)) {
                    System.out.println("AURIC VERSION MISMATCH");
                    System.out.println("AURIC SERVER VERSION: " + sv);
                    System.out.println("AURIC CLIENT VERSION: " + cv);
                    throw new Exception("AURIC VERSION MISMATCH " + sv + " != " + cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println((e.getMessage()));
                com.sytaza.app.sessions.SessionException se = new com.sytaza.app.sessions.SessionException(3009, e);
                SwingMessagesFactory smf = new SwingMessagesFactory(null);
                System.out.println("show error");
                try {
                    smf.showErrorMessage(se);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Rethrown after the error dialog so that login stops. Because propsRead stays
                // false, the next call checks again.
                throw new SessionException(se.getMessage(), se);
            }
        }
        
        String lnf = layer.login_prop_lookandfeel;
        lnf = "com.sytaza.util.gui.lnf.Evo9LNF";
        try {
            if (lnf != null) {
                LNFMenu.setLNF(lnf);
            }
        } catch (Exception e) {
            e.printStackTrace();
            layer.logError("Can't set look&feel: " + e.getMessage());
        }
      
		// Do we want an NT login?
		try {
            ntloginProp = new Boolean(layer.login_prop_ntlogin);
      } catch (Exception exp) {
            exp.printStackTrace();
			layer.logError("Cannot get ntlogin " + exp.getMessage());
		}
		// This is set only after a successful read, so properties are read once per instance.
		propsRead = true;
	}
	
	/** Public method to access session handle from any external application program.
	 * For this method, both uiFunction and LocalLayer object must be given.
	 * @param layer LocalLayer object
	 * @return Session handle, or null when no session was got (the caller then tries a plain login)
	 * @throws SessionException If the session handle cannot be established.
	 */
	public SessionHandle getSessionHandle(LocalLayer5 layer, String myIP, boolean useNtlogin) throws SessionException {

		if (!propsRead) {
			readProps(layer);
		}
		myIP = null;
		
		// Check if NT Login is available
		ntlogin = ntloginProp && useNtlogin;
		
		// Get session
		SessionHandle sh = null;
		// login frame, if need be
		LoginFrame2 loginFrame = null;
     // Browser command, if we're using NT login
     String browserCommand = null;
		//bom, if we're storing a session
		Boolean bom = null;
		//Generate pair, if not given, otherwise use given pair value
     String pair = (uif.getProperty("pairkey")!=null && uif.getProperty("pairkey").length()>0) ? uif.getProperty("pairkey") : Randomizer.generateKey();
		
		if (username == null) {
			// NT Login?
			if (ntlogin) {
				try {
					// A random 128-length key serves as a one-time password. It goes to the
					// browser in the URL and to the server in the session parameters, so both
					// requests can be matched.
					String passwd = (String)
						new StandardStringKeyGenerator().generateKey(128);
					browserCommand = layer.layer4.getPropertyModule().getClientPropertyForLogin(myIP , "BrowserCommand");
					if(browserCommand == null){
						throw new SessionException("Cannot get browser command");
					}
					// Everything after the last '/' is replaced by the search path. With no '/',
					// lastIndexOf gives -1, so the URL starts with "search?".
					String url = serverURL.substring(0, serverURL.lastIndexOf("/")+1)+"search?javantlogin=true&javantloginid=";
	            url+=new BaseX(4).encode(passwd.getBytes());
					Runtime.getRuntime().exec(new String[]{ browserCommand, url });
					SessionParameters sp=new SessionParameters();
					sp.pw=passwd.toCharArray();
					sp.pair=pair;
					sp.clientType=SessionParameters.CLIENT_JAVA;
					System.out.println("login with ntlm");
					sh=layer.layer4.openNewSession(sp);
					if(sh!=null) {
						sh.setTmp(false);
					}
				} catch (IOException exp) {
					exp.printStackTrace();
					layer.logError(exp.getMessage());
					// A null browserCommand lets the login frame open later as a fallback.
					browserCommand = null;
				} catch (SessionException exp) {
					exp.printStackTrace();
					layer.logError(exp.getMessage());
					// Login with NT failed, but let it try again with login/pw
					browserCommand = null;
                } catch (Exception exp) {
                    exp.printStackTrace();
                    layer.logError(exp.getMessage());
                    browserCommand = null;
                }
			}

		// Reuse fields
		if (sh == null && string1 != null && charArray1 != null){
			log10("automatic relogin");
			sh = getSessionHandleP(layer,string1,charArray1,string2,string3,bom,0,uif.getProperty("pairkey"),false);
		}			

        boolean allowStoring = false;
        // Try the locally stored session, unless NT login is used or a session is already open
        if (!ntlogin && sh == null) {
                try {
                    log10("Try to autologin");
                    Class c = Class.forName("com.sytaza.autologin.LocalStorage");
                    if(c != null){
						// Stored login was found, so the frame may offer its store-session box.
						allowStoring = true;
						Object instance = SessionStorageHandler.getInstance(uif.getProperty("server"));
						Method isValid = c.getMethod("isPropertyFileValid", new Class[]{});
						Method getProp = c.getMethod("getProperty", new Class[]{String.class});
						Method createdTime = c.getMethod("getCreatedTime", new Class[]{});
						Object modified = createdTime.invoke(instance, new Object[]{});

						isValid.invoke(instance, new Object[]{});
						log10("Attempting login by persistent cookie");
						// Hash login needs only the password, so the empty login name still passes
						// getSessionHandleP's check.
						String loginname = "";
						Object passwd = getProp.invoke(instance, new Object[]{"password"});
						Object role = getProp.invoke(instance, new Object[]{"role"});
						Object configuration = getProp.invoke(instance, new Object[]{"configuration"});
						Object isBom = getProp.invoke(instance, new Object[]{"bom"});
						String pairFromFile = ""+getProp.invoke(instance, new Object[]{"pair"});

						if(loginname != null && passwd != null && role != null && configuration != null && isBom != null && modified != null){
							// A non-numeric created time throws here and ends this attempt with sh
							// set to null. Boolean.valueOf is true only for "true" in any case.
							sh = getSessionHandleP(layer, loginname, passwd.toString().toCharArray(),role.toString(),configuration.toString(),Boolean.valueOf(isBom.toString()), new Long(modified.toString()).longValue(), pairFromFile, true);
							log10("Session handle fetched");
							if(sh == null){
								throw new Exception("Session id invalid");
							}
							// The refreshed session id replaces the stored one.
							SessionStorageHandler.writeSessionIdToLocalStorage(sh.getSerialized(), uif.getProperty("server"), pairFromFile);		
						} else {
							sh = null;
						}
					} else {
						log10("Nope. No class to do autologin");
					}
				} catch(Exception e){
					e.printStackTrace();
					if(QUIT_IF_AUTOLOGIN_FAILS){
						System.exit(1);
					}
					sh = null;
				} 
        }
		log10("Session handle is null "+(sh==null));
		// The frame opens only when no session was obtained and no browser NT login was launched.
		if (sh == null&&browserCommand==null){
			log10("open frame");
				loginFrame = new LoginFrame2(layer,sf,allowStoring);
				// Login to the server
				sh = getSessionHandleP(layer,loginFrame.getLoginName(),loginFrame.getPassword(),loginFrame.getRole(),loginFrame.getClientConfig(),loginFrame.getBOM(),0,pair,false);
				// If server refused login, go back to sign-in screen
				while (sh == null){
					// message was set by the failed getSessionHandleP call.
					loginFrame.wrongLogin(message);
					sh = getSessionHandleP(layer,loginFrame.getLoginName(),loginFrame.getPassword(),loginFrame.getRole(),loginFrame.getClientConfig(),loginFrame.getBOM(),0,pair,false);
				}

				// Store the session into a local cookie if the user has checked the store session box.
				if(loginFrame.getStoreSession()){
					try {
						// The stored password is one issued for the session, not the typed
						// password.
						String pass = layer.layer4.generateOrReuseCookiePassword(sh);
						// Write the full session info, not just the session ID
						SessionStorageHandler.writeFullSessionInfoToLocalStorage(sh.getSerialized(), loginFrame.getLoginName(), pass, loginFrame.getRole(), loginFrame.getClientConfig(), loginFrame.getBOM(), uif.getProperty("server"), pair);		
					} catch (Exception e) {
						log10("Could not generate local cookie");
						e.printStackTrace();
					}
				}		
				
		}
		if (loginFrame!=null) loginFrame.clearData();
		} else {
			sh = getSessionHandleP(layer,username,password == null ? null : password.toCharArray(),null,null,bom,0,pair,false);
		}
		this.sh=sh;
		if (sh == null) {
			// No session (e.g. the NT login gave none): the caller then tries a plain login.
			return null;
		}
		
		try {
			String server = uif.getProperty("server");
			// This runs on every path that obtained a session.
			SessionStorageHandler.writeSessionIdToLocalStorage(sh.getSerialized(), server, pair);
			log10("Session info written to local storage file");
		} catch(Exception e){
			e.printStackTrace();
		}

		return sh;
	}
	
	/**
	 * Returns null when the server refuses, with message set for the frame. Throws a cancel
	 * exception when credentials are missing. With storeValues on, values are stored before the
	 * check, so a cancel stores nulls and disables automatic relogin.
	 */
	private SessionHandle getSessionHandleP(LocalLayer5 layer, String userName, char[] password, String role, String cc, Boolean bom, long modified, String pair, boolean hashLogin) throws SessionException{
		
		if (storeValues){
			string1 = userName;
			charArray1 = password;
			string2 = role;
			string3 = cc;			
		}

		// We're trying to logon by hash and either don't have a hash or we're trying to logon by username/password and have 
		// either no username or no password
		if((hashLogin && password == null) || (!hashLogin && (userName == null || password == null))){
			log10("No username or password");
			SessionException se = new SessionException("User login cancelled for hashLogin: "+hashLogin+" and password: "+(password == null ? "missing" : "given"));
			se.setCancel(true);
			throw se;
		}
		
		try {
			SessionParameters sp=new SessionParameters();
			sp.loginName=userName;
			sp.pw=password;
			sp.role=role;
			sp.clientConfig=cc;
            sp.userRoute = new String[] { InetAddress.getLocalHost().getHostAddress() };
			sp.bom=bom;
			sp.modified=modified;
			sp.pair=pair;
            sp.clientType = SessionParameters.CLIENT_JAVA;
			log10("pairkey: "+sp.pair);

			SessionHandle sh=com.sytaza.app.dms.layers.layer5.LocalLayer5.layer4.openNewSession(sp);
			// If we get a handle, then the login was successful
			return sh;			
		} catch(SessionException e) {
			// 3003 shows the server's own message. 3007 and 3010 map to licence keys. Every other
			// code is shown as a wrong password.
			if (e.hasCode(3003)) {
            String licType = "";
				RFException rfe = e.getOfCode(3003);
            message = rfe.getSimpleMessage();
         } else if (e.hasCode(3007)) {
            message = "GuiLog_LabelNoEditorLicenceAllowed";
         } else if (e.hasCode(3010)) {
            message = "GuiLog_LabelNoBomLicenceAllowed";
         } else {
            message = "GuiLog_LabelWrongPassword";
			}
			System.err.println(e);
			System.err.println("Retrying...");
			return null;
		} catch(Exception e){
			message = "GuiLog_LabelWrongPassword";
			System.err.println(e);
			System.err.println("Retrying...");
			return null;
		}
	}
	
    public void log10(String s) {
        Log.log("Sessions", 10, "LoginDialog2: " + s);
    }

	public MessagesController getMessages() {
		return null;
	}
}
