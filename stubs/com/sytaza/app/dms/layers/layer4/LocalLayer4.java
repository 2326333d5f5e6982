/* Stand-in: the document server's layer 4, answering clients in-process (file://<ini>) or behind
 * the server proxies. Sessions and properties are the core's (LocalLayer2); the modules are the
 * core's Remote<X>Module objects. */
package com.sytaza.app.dms.layers.layer4;

import com.sytaza.app.dms.AuricIniReader;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interfaces.LayerInterface;
import com.sytaza.app.dms.layers.interfaces.rmi.AdminModule;
import com.sytaza.app.dms.layers.interfaces.rmi.CategoryModule;
import com.sytaza.app.dms.layers.interfaces.rmi.DocumentModule;
import com.sytaza.app.dms.layers.interfaces.rmi.FmtDefModule;
import com.sytaza.app.dms.layers.interfaces.rmi.IdDefModule;
import com.sytaza.app.dms.layers.interfaces.rmi.LogModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PreTriggerModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PropertyModule;
import com.sytaza.app.dms.layers.interfaces.rmi.SQLModule;
import com.sytaza.app.dms.layers.interfaces.rmi.SearchModule;
import com.sytaza.app.dms.layers.interfaces.rmi.ServerModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StatDefModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interfaces.rmi.TypeDefModule;
import com.sytaza.app.dms.layers.interlayer.ClientInfo;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionModule.Entry;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.util.RFException;

import java.rmi.RemoteException;

public class LocalLayer4 implements Layer4
{
	private final LocalLayer2 ll2;
	private final AuricIniReader air;
	/** the session that holds the admin module for writing, null when free */
	private SessionHandle adminLock;

	public LocalLayer4(LocalLayer2 ll2, AuricIniReader air)
	{
		this.ll2 = ll2;
		this.air = air;
		ll2.setLayer4(this);
	}

	// sessions

	public Boolean keepAlive(SessionHandle sh, String clientType) throws SessionException, RemoteException
	{
		return Boolean.valueOf(ll2.remoteSessionModule.keepAlive(sh));
	}

	public SessionInfo getSessionInformation(SessionHandle sh) throws SessionException, RemoteException
	{
		return ll2.remoteSessionModule.getSessionInformation(sh);
	}

	public ClientInfo getClientInfo(String loginName, String[] userRoute) throws SessionException, RemoteException
	{
		return ll2.remoteSessionModule.getClientInfo(loginName, userRoute);
	}

	public SessionHandle openNewSession(SessionParameters sp) throws SessionException, RemoteException
	{
		return ll2.remoteSessionModule.openNewSession(sp);
	}

	public boolean isEditorSession(SessionHandle sh) throws RemoteException
	{
		return ll2.remoteSessionModule.verifyEditorSession(sh);
	}

	public boolean isBOMSession(SessionHandle sh) throws RemoteException
	{
		return ll2.remoteSessionModule.verifyBOMSession(sh);
	}

	public void endSession(SessionHandle sh, String clientType, boolean endLongTerm) throws RemoteException
	{
		endSession(sh, clientType, endLongTerm, true, false, null);
	}

	public void endSession(SessionHandle sh, String clientType, boolean endLongTerm, boolean quitOwn, boolean quitAllOther, String[] deviceIds) throws RemoteException
	{
		Entry e = ll2.sessionModule.get(sh);
		if (e == null) return;
		if (endLongTerm) ll2.remotePropertyModule.putUserData(e.userKey, "cookie_password", null);
		if (quitAllOther)
		{
			Entry[] all = ll2.sessionModule.getAll();
			for (int i = 0; i < all.length; i++)
			{
				if (all[i].userKey == e.userKey && all[i] != e) ll2.remoteSessionModule.end(all[i].sh);
			}
		}
		if (quitOwn) ll2.remoteSessionModule.end(sh);
		if (sh.equals(adminLock)) adminLock = null;
	}

	public boolean verifyAdminSession(SessionHandle sh) throws RemoteException
	{
		return ll2.remoteSessionModule.verifyAdminSession(sh);
	}

	public boolean verifyAdminSession(SessionHandle sh, String adminType) throws RemoteException
	{
		return ll2.remoteSessionModule.verifyAdminSession(sh, adminType);
	}

	public String generateCookiePassword(SessionHandle sh) throws RemoteException
	{
		try
		{
			return ll2.remoteSessionModule.generateCookiePassword(sh);
		}
		catch (SessionException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public String generateOrReuseCookiePassword(SessionHandle sh) throws RemoteException
	{
		try
		{
			return ll2.remoteSessionModule.generateOrReuseCookiePassword(sh);
		}
		catch (SessionException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public void log(String message)
	{
		System.out.println("[Layer4] " + message);
	}

	// modules

	public LogModule getLogModule() throws RemoteException
	{
		return ll2.remoteLogModule;
	}

	public PropertyModule getPropertyModule() throws RemoteException
	{
		return ll2.remotePropertyModule;
	}

	public SearchModule getSearchModule()
	{
		return ll2.remoteSearchModule;
	}

	public DocumentModule getDocumentModule() throws RemoteException
	{
		return ll2.remoteDocumentModule;
	}

	public ServerModule getServerModule() throws RemoteException
	{
		return ll2.remoteServerModule;
	}

	/** the admin module for an admin session (null otherwise) */
	public AdminModule getAdminModule(SessionHandle sh, boolean readOnly) throws RemoteException
	{
		if (!verifyAdminSession(sh, "ANY")) return null;
		return ll2.remoteAdminModule;
	}

	public AdminModule getAdminModule(SessionHandle sh) throws RemoteException
	{
		return getAdminModule(sh, false);
	}

	public synchronized void lockAdminModule(SessionHandle sh) throws RemoteException, RFException
	{
		if (!verifyAdminSession(sh, "ANY")) throw new RFException(3013);
		if (adminLock != null && !adminLock.equals(sh) && ll2.sessionModule.get(adminLock) != null)
		{
			throw new RFException(1, new String[] { "admin module is in use by " + ll2.sessionModule.get(adminLock).login });
		}
		adminLock = sh;
	}

	public void addReadOnlyAdminSession(SessionHandle sh) throws RemoteException, RFException
	{
		if (!verifyAdminSession(sh, "ANY")) throw new RFException(3013);
	}

	public synchronized void freeAdminModule(SessionHandle sh) throws RemoteException
	{
		if (sh != null && sh.equals(adminLock)) adminLock = null;
	}

	/** users are made in the admin tool; this server creates none on request */
	public String createUser(String firstname, String lastname, String email, String companycode) throws RFException
	{
		throw new RFException(3014, new String[] { "not offered by this server" });
	}

	public SQLModule getSQLModule() throws RemoteException
	{
		return ll2.remoteSQLModule;
	}

	public CategoryModule getCategoryModule()
	{
		return ll2.remoteCategoryModule;
	}

	public PluginModule getPluginModule() throws RemoteException
	{
		return ll2.remotePluginModule;
	}

	public StreamModule getStreamModule()
	{
		return ll2.remoteStreamModule;
	}

	public TypeDefModule getTypeDefModule() throws RemoteException
	{
		return ll2.remoteTypeDefModule;
	}

	public FmtDefModule getFmtDefModule() throws RemoteException
	{
		return ll2.remoteFmtDefModule;
	}

	public StatDefModule getStatDefModule() throws RemoteException
	{
		return ll2.remoteStatDefModule;
	}

	public IdDefModule getIdDefModule() throws RemoteException
	{
		return ll2.remoteIdDefModule;
	}

	public PreTriggerModule getPreTriggerModule() throws RemoteException
	{
		return ll2.remotePreTriggerModule;
	}

	// web tokens, GDPR and two factor logins are not offered by this server

	public boolean verifyGDPR(String token, String secretKey, String cookie) throws SessionException, RemoteException
	{
		return false;
	}

	public boolean removeJWT(String token, String secretKey, boolean own, boolean allOther, String deviceIds, boolean allExpired) throws SessionException, RemoteException
	{
		return ll2.remoteSessionModule.removeJWT(token, secretKey, own, allOther, deviceIds, allExpired);
	}

	public boolean removeTwoFactor() throws SessionException, RemoteException
	{
		return false;
	}

	public boolean verifyTwoFactor(String key) throws SessionException, RemoteException
	{
		return false;
	}

	// LayerInterface

	public int getLevel()
	{
		return 4;
	}

	public String getName()
	{
		return "server";
	}

	public String getVersion()
	{
		return DMSConstants.AURIC_VERSION;
	}

	public LayerInterface getSubLayer()
	{
		return null;
	}
}
