/*
 * Application ties one client login to its server layer, session, caches and GUI parts. A static
 * registry of instances, guarded by sessionSem, lets SINGLE_APPLICATION mode quit the existing
 * instances before a new one is added. The constructor builds a LocalLayer5 from the login
 * handler's URL and gets a session, trying NT login first and then plain login. When UI functions
 * are supplied, it also registers cache providers that read user, group, type and class data from
 * layer4. DMSProcess objects register through waitMe and leave through dontWaitMeAnymore; when the
 * last one leaves, exitAll ends the session and releases the semaphore that waitAllDone and quit
 * block on.
 */
package com.sytaza.app.dms.layers.layer5.loader;

import com.sytaza.app.dms.AuricIniReader;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.EventDef;
import com.sytaza.app.dms.layers.interlayer.GroupInfo;
import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.DMSProcess;
import com.sytaza.app.dms.layers.layer5.control.LoginHandler;
import com.sytaza.app.dms.layers.layer5.control.files.ClientFolderManager;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.gui.components.StatusWidget;
import com.sytaza.app.dms.layers.layer5.gui.components.ToolTipLoader;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.MainFrame;
import com.sytaza.app.dms.layers.layer5.gui.user.GDPRFrame;
import com.sytaza.app.sessions.SessionEntity;
import com.sytaza.app.sessions.SessionException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.cache.Cache;
import com.sytaza.util.cache.CacheProvider;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.gui.RavaSplash;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.RavaString;
import com.sytaza.util.threads.Semaphore;
import com.sytaza.util.threads.Sleeper;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import solrivex.util.Timer;

public class Application {
	/**
	 * Registry of the instances passed to addNewApplication; it is created on the first add and
	 * copied under sessionSem in removeAllApplications.
	 */
	private static Vector applications;
	/**
	 * Created with count 1, so it serializes the registry snapshot and each quit() call.
	 */
	private static Semaphore sessionSem = new Semaphore("Application sessions", 1);
	/**
	 * Holds one of the three constants below and starts as MULTI_APPLICATION_MULTI_USER; only
	 * SINGLE_APPLICATION changes what addNewApplication does.
	 */
	private static int mode = 0;
	public static int MULTI_APPLICATION_MULTI_USER = 0;
	public static int MULTI_APPLICATION_SINGLE_USER = 1;
	public static int SINGLE_APPLICATION = 2;
	
	/**
	 * Region names under which the constructor puts the matching cache providers.
	 */
	public static String GROUP_CACHE = "Application.GroupCache";
	public static String TYPEKEY_CACHE = "Application.TypeKeyCache";
	public static String TYPE_STATUS_CACHE = "Application.TypeStatusCache";
	public static String TYPE_DATA_CACHE = "Application.TypeDataCache";
	public static String CLASS_DATA_CACHE = "Application.ClassDataCache";
	
	public SessionHandle session;
	public LocalLayer5 layer;
	public MessagesController messages;
	public URL codebase;
	/**
	 * exitAll releases it and waitAllDone acquires it, so waitAllDone blocks until the session has
	 * been ended.
	 */
	protected Semaphore sem;
	protected String ip;
	private Vector processes;
	private LoginHandler login;
	private boolean alive = false;
	public AuricIniReader air;
	private String serverURL;
	public UiFunctions uif = null;
	public boolean loginOk = false;
	/**
	 * Passed to the first login attempt; it is cleared when the user cancels the login.
	 */
	private boolean useNtlogin = true;
	public Cache cache = new Cache("application cache");
	public ToolTipLoader ttl;
	/**
	 * Set only by getSessionInformation and never reset, so the first answer from the server is
	 * kept for the life of the instance.
	 */
	private SessionInfo si = null;
	private LinkType[] linkTypes = null;
	public RavaFileBase workBase;
	public RavaFileBase tmpBase;
	/**
	 * -1 means not fetched yet; getUserKey fills it on the first call that succeeds.
	 */
	private int userKey = -1;
	public MainFrame mainFrame;
    public DefaultSearch search;
    public ClientFolderManager folderManager;
    public StatusWidget status;
	public String name = "Auric";
	public Timer timer;
	/**
	 * Answers of isAdmin(), isEditor() and isBom(); null means not computed yet.
	 */
	private Boolean bIsAdmin, bIsEditor, bIsBom;
	
	/**
	 * Static, so it is shared by all instances; it is true only while load() runs.
	 */
	public static boolean loading = false;
	
	// static section
	public static boolean removeAllApplications() {
		// quit() takes sessionSem itself, so the lock is held only while the registry is copied
		// and is released before any quit call.
		sessionSem.P();
		
		if(applications == null) {
			sessionSem.V();
			return true;
		}
		
		Application[] tmp = new Application[applications.size()];

		for(int i = 0; i < tmp.length; i++)
			tmp[i] = (Application)applications.elementAt(i);
	
		sessionSem.V();
		
		// Every application is asked to quit even after one refuses; a single refusal makes the
		// result false.
		boolean ret = true;
		
		for(int i = 0; i < tmp.length; i++)
			if(!tmp[i].quit())
				ret = false;
		
		return ret;
	}
	
	public static void setApplicationMode(int newMode) {
		mode = newMode;
	}
	
	public static boolean addNewApplication(Application app) {
		boolean ret = true;
		
		// In SINGLE_APPLICATION mode all running instances are quit first; if any refuses, the new
		// one is not registered and false is returned.
		if(mode == SINGLE_APPLICATION)
			if(!removeAllApplications())
				return false;
		
		if(applications == null)
			applications = new Vector();		

		applications.addElement(app);

		return ret;
	}
	
	public static boolean removeApplication(Application app) {
		return false;
	}
	
	public void printApplicationInfo() {
	}
	
	/**
	 * Checks the work and temp directories from the session info, offers to create missing ones
	 * and empties an existing temp directory. It then sets workBase and tmpBase and fills the
	 * DMSConstants event maps. Problems are shown only when a messages controller exists, and any
	 * exception is printed and skips the remaining steps.
	 */
	public void checkConfiguration() {
        boolean hiSpeed = true;
		try {
            SessionInfo si = getSessionInformation();
            // The session handle takes the database ID before any directory checks run.
            session.databaseID = si.databaseID;
            
            boolean editor = false;
            // The work directory is checked only for users that hold the exact role "Editor".
            for(int i = 0; i < si.role.length; i++)
                if(si.role[i].equals("Editor"))
                    editor = true;
            
            if (editor) {
                if (!hiSpeed) {
                    si = layer.layer4.getSessionInformation(session);
                }
                // An empty path is reported but not returned on, so the checks below still run on
                // that value.
                if (si.workDir == null || si.workDir.length() == 0) {
                    RFException rfe = new RFException(52000, new String[]{si.workDir});
                    if (messages != null) messages.showErrorMessage(rfe);
                }

                RavaFile workCheck = RavaFileBase.getDirectFile(si.workDir);

                // A missing directory is created only after the user confirms; with no messages
                // controller, nothing is created.
                if (!workCheck.exists()) {
                    if (messages != null)
                        if (messages.askQuestion(
                                new RavaString("ChkDia_CreateWorkDir", new String[]{si.workDir}).toString(),
                                true))
                            workCheck.mkdirs();
                }

                // Checked again after the optional mkdirs, so error 52002 appears when the user
                // declined or creation failed.
                if (!workCheck.exists()) {
                    RFException rfe = new RFException(52002, new String[]{si.workDir});
                    if (messages != null) messages.showErrorMessage(rfe);
                }
            }
            if (!hiSpeed) {
                si = layer.layer4.getSessionInformation(session);
            }
            if (si.tmpDir == null || si.tmpDir.length() == 0) {
                RFException rfe = new RFException(52001, new String[]{si.tmpDir});
                if (messages != null) messages.showErrorMessage(rfe);
            }

            RavaFile tmpCheck = RavaFileBase.getDirectFile(si.tmpDir);

            // The temp directory is either created on request or, when it already exists, emptied.
            if (!tmpCheck.exists()) {
                if (messages != null)
                    if (messages.askQuestion(
                            new RavaString("ChkDia_CreateTmpDir", new String[]{si.tmpDir}).toString(),
                            true))
                        tmpCheck.mkdirs();
            }
            else {
                // Delete temporary files from users auric tmp-folder
                String usersAuricTmpDir = si.tmpDir;
                File auricTmpDir = new File(usersAuricTmpDir);

                // listFiles returns null for a non-directory or on an I/O error, and then nothing
                // is deleted. Only direct children are removed, and File.delete returns false
                // without throwing for non-empty subdirectories, so those remain.
                File[] usersTmpFiles = auricTmpDir.listFiles();
                if (usersTmpFiles != null) {
                    File tmpFile = null;
                    log("delete from tmp: "+usersTmpFiles.length+" files from "+auricTmpDir);
                    for (int f=0; f<usersTmpFiles.length; f++) {
                        tmpFile = usersTmpFiles[f];
                        try {
                            log("delete: "+tmpFile);
                            tmpFile.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            if (!tmpCheck.exists()) {
                RFException rfe = new RFException(52003, new String[]{si.tmpDir});
                if (messages != null) messages.showErrorMessage(rfe);
            }

            System.out.println("WorkDir: '" + si.workDir + "'");
            System.out.println("TmpDir: '" + si.tmpDir + "'");
            // Both bases are built even when errors were reported above.
            workBase = new RavaFileBase(si.workDir);
            tmpBase = new RavaFileBase(si.tmpDir);

            // Each event is stored twice: by lower-cased name in udfS and by key in udfI. For
            // example, "Review" with key 7 is stored under "review" and under Integer 7.
            EventDef[] events = layer.layer4.getDocumentModule().getEvents(session, null);
            for (int i = 0; i < events.length; i++) {
                String event = events[i].getName();
                int key = events[i].getKey();
                DMSConstants.udfS.put(event.toLowerCase(), events[i]);
                DMSConstants.udfI.put(new Integer(key), events[i]);
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Login-only form with no UI functions: no caches are registered, no language or look-and-feel
	 * is applied, and alive stays false.
	 */
	public Application(LoginHandler login) throws ApplicationException {
		this(login, null, null, false);
	}
	
    /**
     * With UI functions, the constructor also applies the language and look-and-feel.
     */
    public Application(LoginHandler login, UiFunctions uif, Timer timer) throws ApplicationException {
        this(login, uif, timer, true);
    }


    private Application(LoginHandler login, UiFunctions uif, Timer timer, boolean updateLNF) throws ApplicationException {
		// The provider is static, so SessionEntity lookups resolve to the most recently
		// constructed Application.
		SessionEntity.setStaticProvider(new SessionEntity.EntityProvider() {
			public SessionEntity get(SessionHandle sh) {
				return Application.this.getSessionEntity();
			}
		});
        if (timer == null) timer = new Timer("application");
        this.timer = timer;
		try {
			// Registration happens before login; a failure here is only logged.
			addNewApplication(this);
		} catch ( Exception e ) {
			System.err.println("[APPLICATION] Can't add myself to list of running applications.");
		}
		
		this.login = login;
		// For a CopyLoginHandler this is the messages controller of the instance that created it.
		if(login != null)
			messages = login.getMessages();
		
		printApplicationInfo();
		
		sem = new Semaphore("Application wait all done");
		processes = new Vector();
		this.uif = uif;
		
		// A CopyLoginHandler returns null here, and that null is passed on to LocalLayer5.
		serverURL = login.getURL();

		try {
			layer = new LocalLayer5(serverURL, uif);
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());

			// When the layer cannot be built, error 3009 is shown in a standalone Swing dialog,
			// and construction then aborts with ApplicationException.
			SessionException se = new SessionException(3009, e);
			SwingMessagesFactory smf = new SwingMessagesFactory(null);
			System.out.println("show error");
			try { 
				smf.showErrorMessage(se);
			} catch ( Exception e2) {
				e2.printStackTrace();
			}
			throw new ApplicationException(e.getMessage());
		}
		
		if(layer != null)
			layer.addApplication(this);
		
		ip = null;
		try {
			// The local host address is sent to the login as the client IP.
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch(UnknownHostException e) {
			throw new ApplicationException("" + e);
		}

		RavaSplash.setProgress(3, "GuiLbl_DoLogin");
		try {
			// NT login is tried first; if it returns null, a plain login is tried. loginOk becomes
			// true only when a handle was obtained.
			session = login.getSessionHandle(layer, ip, useNtlogin);
			if (session == null) session = login.getSessionHandle(layer, ip, false);
			if (session != null) loginOk = true;
		}
		catch (com.sytaza.app.dms.layers.interlayer.SessionException e) {
			// Cancellation is recognized by the message suffix. The constructor then continues
			// with loginOk false, while any other session error aborts construction.
			if (!e.getMessage().endsWith("User login cancelled"))
				throw new ApplicationException("" + e);
			else {
				loginOk = false;
				useNtlogin = false;
			}
		}

		// Everything below runs only with UI functions, and alive is set to true only here.
		if(uif != null) {
			uif.setApplication(this);
			alive = true;

			// User and group data are loaded into the cache now; the type key, status, class and
			// type data providers fill their regions on demand.
			UserInfoProvider uip = new UserInfoProvider(this);
			cache.put("user_info", uip);
			uip.initialize();
            
            GroupInfoProvider gip = new GroupInfoProvider(this);
            cache.put(GROUP_CACHE, gip);
            gip.initCache();
            
            TypeKeyProvider tkp = new TypeKeyProvider(this);
            cache.put(TYPEKEY_CACHE, tkp);
            
            TypeStatusProvider tsp = new TypeStatusProvider(this);
            cache.put(TYPE_STATUS_CACHE, tsp);
            
            ClassDataProvider cdp = new ClassDataProvider(this);
            cache.put(CLASS_DATA_CACHE, cdp);
            
            TypeDataProvider tdp = new TypeDataProvider(this);
            cache.put(TYPE_DATA_CACHE, tdp);
			
            ttl = new ToolTipLoader(this);
			cache.put("object_tooltip_loader", ttl);

			System.setProperty("sun.swing.enableImprovedDragGesture", "true");

            if (uif != null) uif.readUserProperties();

            // updateLNF is false only through the login-only constructor.
            if (updateLNF) {
                setLanguage();
                setLNF();
            }
		}
	}
	
	/**
	 * Gets a new handle through the two-argument login call; if the client property GDPR_Accept is
	 * not true, the JVM exits with status 1. A login that throws leaves the previous handle in
	 * place and is only logged.
	 */
	public void updateSession() {
		try {
			session = login.getSessionHandle(layer, ip);
            if (!DMSConstants.getBoolean(layer.layer4.getPropertyModule().getClientProperty(session, "GDPR_Accept"), false)) {
                System.exit(1);
            }
            System.out.println("Login ok.");
        } catch (Exception e) {
			System.err.println("Login failed: " + e);
		}
	}
	
	/**
	 * Blocks until exitAll releases sem, then sleeps 2000 ms before returning.
	 */
	public void waitAllDone() {
		sem.P();
		Thread.yield();

		try {
			Sleeper.sleep(2000);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers a running process; the session stays open until every registered process has
	 * called dontWaitMeAnymore.
	 */
	public void waitMe(DMSProcess process) {
		sem.P(1);
		processes.addElement(process);
	}
	
	public void exitAll(boolean endLongTerm) {
		// alive is cleared first, and sem.V() below runs even if endSession throws, so waiters are
		// always released.
		alive = false;
		try {
			
			// The session is ended as a folder manager client when the folder manager was loaded,
			// otherwise as a Java client.
			String clientType = (this.folderManager == null) ? SessionParameters.CLIENT_JAVA
					: SessionParameters.CLIENT_FOLDER_MANGER;
			
			// An instance created with a CopyLoginHandler shares the session of the instance that
			// made it, so it does not end that session.
			if(!CopyLoginHandler.class.isAssignableFrom(login.getClass()))
				layer.layer4.endSession(session, clientType, endLongTerm);
		} catch(Exception e) {
			e.printStackTrace();
		}

		sem.V();
	}
	
	/**
	 * Removing a process that was never registered changes nothing, but an empty list still
	 * triggers exitAll.
	 */
	public void dontWaitMeAnymore(DMSProcess process) {
		processes.removeElement(process);
		
		if(processes.size() == 0)
			exitAll(false);
	}
	
	/**
	 * Lets another Application reuse this session and messages controller; the copy's getURL
	 * returns null.
	 */
	public LoginHandler getCopyLoginHandler() {
		return new CopyLoginHandler (session, messages, serverURL);
	}
	
	/**
	 * Login handler that ignores the layer, IP and NT flag and hands back the stored session.
	 */
	private class CopyLoginHandler implements LoginHandler {
		private SessionHandle session;
		private MessagesController messages;
		private String serverURL;
		
		public CopyLoginHandler(SessionHandle session, MessagesController messages, 
				String serverURL) {
			this.serverURL = serverURL;
			this.session = session;
			this.messages = messages;
		}
		
		public SessionHandle getSessionHandle(LocalLayer5 ignored, String ip2, boolean useNtlogin)
				throws com.sytaza.app.dms.layers.interlayer.SessionException {
			return getSessionHandle(ignored, ip2);
		}
		
		public SessionHandle getSessionHandle(LocalLayer5 ignored, String ip2)
				throws com.sytaza.app.dms.layers.interlayer.SessionException {
			// Throws when the source instance had no session, for example after a cancelled login.
			if ( session == null )
				throw new com.sytaza.app.dms.layers.interlayer.SessionException("No session open");
			
			return session;
		}
		
		public MessagesController getMessages() {
			return messages;
		}
		
		public String getURL() {
			return null;
		}
	}

	/**
	 * sessionSem is held while waitAllDone blocks, so other quit calls and removeAllApplications
	 * wait until this instance has exited.
	 */
	public boolean quit() {
		sessionSem.P();
		
		waitAllDone();
		
		boolean ret = true;
		
		sessionSem.V();
		
		return ret;
	}
	
	public boolean isAlive() {
		return alive;
	}
	
	/**
	 * Cached after the first success; on failure the error is printed and -1 is returned, so the
	 * next call tries again.
	 */
	public int getUserKey() {
		try {
			if ( this.userKey < 0 )
				this.userKey = layer.layer4.getSessionInformation(session).user.userKey;
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return this.userKey;
	}
	
	
	
	/**
	 * Provider for the "user_info" region: it bulk-loads all users into the cache and otherwise
	 * fetches one user at a time.
	 */
	private static class UserInfoProvider implements CacheProvider {
		private Application app;
		/**
		 * True after a bulk load that failed or returned no users; it suppresses the reload that
		 * an empty region would otherwise trigger.
		 */
		boolean initFailed = false;
		/**
		 * Count of consecutive single-user fetch failures; a success resets it.
		 */
		int failures = 0;
        /**
         * Region size right after the last bulk load, used to detect a shrunken cache.
         */
        private int maxElements = 0;
		
		public UserInfoProvider(Application app) {
			this.app = app;
		}
		
		public Object load(Object key) throws Exception {
            // && binds before ||, so a bulk reload runs when the region is empty and the last load
            // did not fail, or when it holds more than 10 fewer entries than after that load. For
            // example, with maxElements 200 and 185 entries available, 185 < 190 triggers a
            // reload.
            if (app.cache.availableSize("user_info") <= 0 && initFailed == false || app.cache.availableSize("user_info") < maxElements - 10) {
                initialize();
                return app.cache.get("user_info", key);
            }
            //no cData loaded - just get one user
            Integer userKey = null;
			// The key "SeaCri_UserMe" resolves to the session's own user key.
			if (key != null && "SeaCri_UserMe".equals(""+key)) {
				SessionHandle sh = app.session;
                SessionInfo si = app.layer.layer4.getSessionInformation(sh);
                UserInfo ui = si.user;
                userKey = new Integer(ui.userKey);
			}
            else try {
                // Other keys are parsed from their string form; a non-numeric key leaves userKey
                // null, so the result is null.
                userKey = Integer.parseInt(""+key);
            }
            catch (Exception e) {
                System.out.println("User key expected '"+key+"'");
            }
			// Null or negative keys return null without a server call.
			if (userKey == null || userKey.intValue() < 0) {
				return null;
            }
            try {
                UserInfo ui = app.layer.layer4.getPropertyModule().getUserInfo(app.session, userKey.intValue());
		  		failures = 0;
                return ui;
            }
            catch (Exception e) {
                failures++;
                // From the fourth consecutive failure on, the method waits failures*100 ms before
                // rethrowing; the fifth failure waits 500 ms.
                if (failures > 3) Sleeper.sleepNoException(failures*100);
                throw e;
            }
		}

		public void initialize() {
			// A missing cache marks the load as failed so load() stops retrying the bulk path.
			if(app.cache == null) {
				System.out.println("[APPLICATION] User info cache initalization failed");
				initFailed = true;
				return;
			}
			
			try {
                Vector uis = app.layer.layer4.getPropertyModule().getAllUserInfo(app.session);

                int x = 0;
            	UserInfo tmp;
            
            	// initFailed stays true only when the server returns an empty list, because any
            	// stored user clears it.
            	initFailed = true;
            	for( x = 0; x < uis.size(); x++ ) {
            		tmp = (UserInfo)uis.get(x); 
            		app.cache.set("user_info", new Integer(tmp.userKey), tmp);
            		initFailed = false;
            	}
			
            	System.out.println("User cache inited with " + app.cache.availableSize("user_info") + " members");
            maxElements = app.cache.availableSize("user_info");
			} catch(Exception e) {
				e.printStackTrace();
				initFailed = true;
			}
		}
		
		
	}
    
    /**
     * Misses fetch all groups and search them linearly. A null or "*" key, an unknown key or a
     * server error returns the key itself rather than a GroupInfo, while a non-Integer key throws
     * ClassCastException.
     */
    private static class GroupInfoProvider implements CacheProvider {
		private Application app;
		
		public GroupInfoProvider(Application app) {
			this.app = app;
		}
		
		public Object load(Object key) throws Exception {
            if (key == null || key.equals("*")) return key;
			Integer groupKey = (Integer)key;
            try {
                GroupInfo[] gi = app.layer.layer4.getPropertyModule().getAllGroups(app.session);
                for (int x = 0; x < gi.length; x++) {
                    if (groupKey.intValue() == gi[x].getKey()) return gi[x];
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return key;
		}

		/**
		 * Fills GROUP_CACHE with every group keyed by its Integer key; errors are printed and
		 * leave the cache partly filled.
		 */
		public void initCache() {
			if(app.cache != null) {
				try {
                    GroupInfo[] gi = app.layer.layer4.getPropertyModule().getAllGroups(app.session);
                    for (int x = 0; x < gi.length; x++) {
                        app.cache.set(GROUP_CACHE, new Integer(gi[x].getKey()), gi[x]);
                    }
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    private static class TypeKeyProvider implements CacheProvider {
		private Application app;
		
		public TypeKeyProvider(Application app) {
			this.app = app;
		}
		
		public Object load(Object key) throws Exception {
            // The key's string form is split on commas into a type path, e.g. "Documents,Drawing"
            // becomes two elements; the type key comes back boxed as an Integer.
            String[] typePath = ("" + key).split(",");
            return new Integer(app.layer.layer4.getTypeDefModule().getTypeKey(app.session, typePath));
        }
    }
    
    private static class TypeStatusProvider implements CacheProvider {
		private Application app;
		
		public TypeStatusProvider(Application app) {
			this.app = app;
		}
		
		public Object load(Object key) throws Exception {
            // Keys must be Integer, otherwise a ClassCastException reaches the cache.
            int typeKey = ((Integer)key).intValue();
            return app.layer.layer4.getStatDefModule().getStats(app.session, typeKey, 1);
        }
    }
    
    private static class TypeDataProvider implements CacheProvider {
		private Application app;
		
		public TypeDataProvider(Application app) {
			this.app = app;
		}
		
		public Object load(Object key) throws Exception {
            int typeKey = ((Integer)key).intValue();
            // The single filter string is "[{key}]" followed by the type key, e.g. 42 gives
            // "[{key}]42".
            return app.layer.layer4.getSearchModule().getSelectedSearchableCustomFields(app.session, null, new String[] {"[{key}]"+typeKey}, 1);
        }
    }
    
    private static class ClassDataProvider implements CacheProvider {
		private Application app;
		
		public ClassDataProvider(Application app) {
			this.app = app;
		}
		
		public Object load(Object key) throws Exception {
            // Keys must be Integer class keys; the class data is returned as the server sends it.
            int classKey = ((Integer)key).intValue();
            return app.layer.layer4.getSearchModule().getClassData(app.session, classKey);
        }
    }

	/**
	 * Errors are only printed, so the caller cannot tell whether the clear happened.
	 */
	public void clearCache() {
		try {
			System.out.println("[APPLICATION] cache clear start");
			cache.clear();
			System.out.println("[APPLICATION] cache clear done");
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public void clearProps() {
       	try {
            layer.layer4.getPropertyModule().clearUserProperties(session);
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Synchronized so that concurrent first calls fetch once; a failed fetch leaves si null, so
     * the next call retries.
     */
    public synchronized SessionInfo getSessionInformation() throws Exception {
        if (si == null) si = layer.layer4.getSessionInformation(session);
        return si;
    }
    
    /**
     * Same memoization as getSessionInformation: fetched once and then returned unchanged.
     */
    public synchronized LinkType[] getPossibleLinkTypes() throws Exception {
        if (linkTypes == null) linkTypes = layer.layer4.getDocumentModule().getPossibleLinkTypes(session, -1, -1);
        return linkTypes;
    }
	
	/**
	 * Named bookmarks are kept in one static map shared by all instances, and every access
	 * synchronizes on that map.
	 */
	public static class ApplicationBookmarkable {
		private static HashMap bookmarks = new HashMap();
		
		/**
		 * Wraps every stored bookmark in a new container named "ApplicationBookmark"; the order
		 * follows HashMap iteration, which is unspecified.
		 */
		public static RavaRavaDataData getBookmark() {
			RavaRavaDataData ret = new RavaRavaDataData(getBookmarkName());
			
			synchronized (bookmarks) {
				Iterator iter = bookmarks.keySet().iterator();
				
				while ( iter.hasNext() )
					ret.add((RavaRavaDataData)bookmarks.get(iter.next()));
			}
			
			return ret;
		}
		
		public static String getBookmarkName() {
			return "ApplicationBookmark";
		}
		
		/**
		 * Merges rather than replaces: incoming entries overwrite stored ones with the same name,
		 * and the others are kept.
		 */
		public static void setBookmark(RavaRavaDataData bookmark) {
			if(bookmark != null) 
				Application.ApplicationBookmarkable.parseBookmarks(bookmark);
			else
				System.out.println("[Application] No valid bookmark");
				
		}
		
		public static RavaRavaDataData getSingleBookmark(String name) {
			RavaRavaDataData ret;
			
			synchronized (bookmarks) {
				ret = (RavaRavaDataData)bookmarks.get(name);
				
				if ( ret != null )
					System.out.println(ret.dump());
			}
			
			return ret;
		}
		
		public static void addSingleBookmark(String name, RavaRavaDataData bookmark) {
			synchronized (bookmarks) {
				bookmarks.put(name, bookmark);
			}
		}
		
		/**
		 * The parameter hides the static map. Only children that are RavaRavaDataData are stored,
		 * and with duplicate names the last one wins.
		 */
		private static void parseBookmarks(RavaRavaDataData bookmarks) {

			for(int x = 0; bookmarks != null && x < bookmarks.size(); x++) {
				RavaData bookmark = bookmarks.get(x);

				if(RavaRavaDataData.class.isAssignableFrom(bookmark.getClass())) 
					Application.ApplicationBookmarkable.addSingleBookmark(bookmark.getName(), 
							(RavaRavaDataData)bookmark);
			}
		}
	}
	
	public boolean isGuiLocked() {
		// A missing UserMayEditOwn property counts as false, so the GUI is then locked; uif must
		// be non-null here.
		return !DMSConstants.getBoolean(uif.getProperty("UserMayEditOwn"), false);
	}
    
    public boolean isBom() {
		// Cached after the first call, including a false caused by an exception, so later calls do
		// not ask again.
		if (bIsBom != null) return bIsBom.booleanValue();
		try {
			SessionInfo si = getSessionInformation();
			for (int i = 0; si != null && si.licenceDescription != null && i < si.licenceDescription.length; i++) {
				if (si.licenceDescription[i].equals("LicMod_BOMEditor")) {
					bIsBom = new Boolean(true);
					return true;
				}
            }
         } catch (Exception e) { e.printStackTrace(); }
		bIsBom = new Boolean(false);
		return false;
    }
	
	public boolean isEditor() {
		if (bIsEditor != null) return bIsEditor.booleanValue();
		try {
			SessionInfo si = getSessionInformation();
			for (int i = 0; si != null && si.role != null && i < si.role.length; i++) {
				if (si.role[i].equals("Editor")) {
					bIsEditor = new Boolean(true);
					return true;
				}
            }
         } catch (Exception e) { e.printStackTrace(); }
		bIsEditor = new Boolean(false);
		return false;
    }
	
	public boolean isAdmin() {
		if (bIsAdmin != null) return bIsAdmin.booleanValue();
		try {
			SessionInfo si = getSessionInformation();
			for (int i = 0; si != null && si.role != null && i < si.role.length; i++) {
				// Any role containing "Admin" matches, unlike the exact match in isEditor; without
				// such a role, the server is asked.
				if (si.role[i].indexOf("Admin") >= 0) {
					bIsAdmin = new Boolean(true);
					return true;
				}
            }
            if (layer.layer4.verifyAdminSession(session)) {
                bIsAdmin = new Boolean(true);
                return true;
            }
        } catch (Exception e) { e.printStackTrace(); }
		bIsAdmin = new Boolean(false);
		return false;
    }
    
    /**
     * Case-insensitive match against the session's groups; the result is not cached.
     */
    public boolean isGroup(String g) {
		try {
			SessionInfo si = getSessionInformation();
			for (int i = 0; si != null && si.groups != null && i < si.groups.length; i++) {
				if (si.groups[i].equalsIgnoreCase(g)) return true;
            }
        } catch (Exception e) { e.printStackTrace(); }
		return false;
    }
    
    /**
     * Per-type admin check, not cached; any error gives false.
     */
    public boolean isAdmin(String type) {
		try {
            return layer.layer4.verifyAdminSession(session, type);
        } catch (Exception e) { e.printStackTrace(); }
		return false;
	}

	
	public void log(String s) {
		System.out.println("[Application] " + s);
	}
	
	/**
	 * Unknown names create nothing but are still timed.
	 */
	public void load(String applicationName) throws ApplicationException {
		loading  = true;
		timer.start("load "+applicationName);
        if(applicationName.equalsIgnoreCase("search"))
            search = new DefaultSearch(this);
        else if (applicationName.equalsIgnoreCase("folder_manager"))
            folderManager = new ClientFolderManager(this);
        else if(applicationName.equalsIgnoreCase("status"))
            status = new StatusWidget(this);
        timer.stop("load "+applicationName);
		loading  = false;
	}
	
	public void setLanguage() {
		try {
			String language = uif.getProperty("Language");
		
			if(language != null) {
				Messages.setLanguage(language);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setLNF() {
		try {
			// The look-and-feel class name is fixed, while the language comes from the user
			// properties.
			String lnf = "com.sytaza.util.gui.lnf.Evo9LNF";
			
			
			if(lnf != null) {
				LNFMenu.setLNF(lnf);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
    
    public void saveState() {
		if(mainFrame != null)
			mainFrame.saveWorkSpaces();
    }
	
	public SessionEntity getSessionEntity() {
		return new SessionEntity(session);
	}
	
    public void verifyGDPR() throws Exception {
        // Repeats until GDPR_Accept is true whenever DMSConstants.REQUIRED_GDPR is set. An error
        // thrown by the property read in the loop condition leaves the method.
        while (DMSConstants.REQUIRED_GDPR && !DMSConstants.getBoolean(layer.layer4.getPropertyModule().getClientProperty(session, "GDPR_Accept"), false)) {
            try {
				// Count 0 makes sem.P() block until the frame releases it; after that the property
				// is read again. An error while showing the frame waits 1 s before the next pass.
				Semaphore sem = new Semaphore("GDPRFrame", 0);
				new GDPRFrame(this, sem);
                sem.P();
			} catch (Exception e) {
				e.printStackTrace();
				Sleeper.sleepNoException(1000);
			}

		}
	}
}
