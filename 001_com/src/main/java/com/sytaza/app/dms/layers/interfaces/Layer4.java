/*
 * Declares what the client layers may ask of the document server: opening, checking and ending
 * sessions, plus handing out the module objects that do the rest of the work. openNewSession turns
 * SessionParameters into a SessionHandle, and the session and admin calls take that handle back as
 * their first argument. The admin module has its own lock, read-only and free calls per handle,
 * beside two getAdminModule overloads. Most methods declare RemoteException; log, getSearchModule,
 * getCategoryModule, getStreamModule and createUser do not, so callers handle remote failure only
 * where it is declared.
 */
package com.sytaza.app.dms.layers.interfaces;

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
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.util.RFException;
import java.rmi.RemoteException;

/**
 * The document server as the client layers see it: sessions, administration and the module objects.
 */
public interface Layer4 extends LayerInterface
{
	/**
	 * The return type is the boxed Boolean, so as far as the type goes it can be null, and
	 * unboxing a null Boolean throws NullPointerException.
	 */
	public Boolean keepAlive(SessionHandle sh, String clientType) throws SessionException, RemoteException;
	public SessionInfo getSessionInformation(SessionHandle sh) throws SessionException, RemoteException;
	/**
	 * Needs no SessionHandle, only the login name and the userRoute array; its SessionException is
	 * written with the full package name, the same type as the imported one.
	 */
	public ClientInfo getClientInfo(String loginName, String[] userRoute) throws com.sytaza.app.dms.layers.interlayer.SessionException, RemoteException;
	public SessionHandle openNewSession(SessionParameters sp) throws SessionException, RemoteException;
	public boolean isEditorSession(SessionHandle sh) throws RemoteException;
	public boolean isBOMSession(SessionHandle sh) throws RemoteException;
	/**
	 * The first of two endSession overloads; the six-argument form further down adds the quitOwn
	 * and quitAllOther choices and an array of device ids.
	 */
	public void endSession(SessionHandle sh, String clientType, boolean endLongTerm) throws RemoteException;
	public boolean verifyAdminSession(SessionHandle sh) throws RemoteException;
	/**
	 * Same check as the overload above, narrowed by an adminType string.
	 */
	public boolean verifyAdminSession(SessionHandle sh, String adminType) throws RemoteException;
	public String generateCookiePassword(SessionHandle sh) throws RemoteException;
	public String generateOrReuseCookiePassword(SessionHandle sh) throws RemoteException;
	public void log(String message);
	public LogModule getLogModule() throws RemoteException;
	public PropertyModule getPropertyModule() throws RemoteException;
	public SearchModule getSearchModule();
	public DocumentModule getDocumentModule() throws RemoteException;
	public ServerModule getServerModule() throws RemoteException;
	/**
	 * The boolean picks read-only access; the one-argument overload below leaves that choice out.
	 */
	public AdminModule getAdminModule(SessionHandle sh, boolean readOnly) throws RemoteException;
	public AdminModule getAdminModule(SessionHandle sh) throws RemoteException;
	/**
	 * Unlike freeAdminModule, this and addReadOnlyAdminSession also declare RFException, so a
	 * caller of either must handle it.
	 */
	public void lockAdminModule(SessionHandle sh) throws RemoteException,RFException;
	public void addReadOnlyAdminSession(SessionHandle sh) throws RemoteException,RFException;
	public void freeAdminModule(SessionHandle sh) throws RemoteException;
	/**
	 * Takes no SessionHandle and declares only RFException, not RemoteException.
	 */
	public String createUser(String firstname, String lastname, String email, String companycode) throws RFException;
	public SQLModule getSQLModule() throws RemoteException;
	public CategoryModule getCategoryModule();
	public PluginModule getPluginModule() throws RemoteException;
	public StreamModule getStreamModule();
	public TypeDefModule getTypeDefModule() throws RemoteException;
	public FmtDefModule getFmtDefModule() throws RemoteException;
	public StatDefModule getStatDefModule() throws RemoteException;
	public IdDefModule getIdDefModule() throws RemoteException;
	public PreTriggerModule getPreTriggerModule() throws RemoteException;
	/**
	 * These token calls and the two-factor calls below take strings or nothing at all, never a
	 * SessionHandle.
	 */
	public boolean verifyGDPR(String token, String secretKey, String cookie) throws SessionException, RemoteException;
	/**
	 * deviceIds is a single String here, while the six-argument endSession below takes a String
	 * array.
	 */
	public boolean removeJWT(String token, String secretKey, boolean own, boolean allOther, String deviceIds, boolean allExpired) throws SessionException, RemoteException;
	public void endSession(SessionHandle sh, String clientType, boolean endLongTerm, boolean quitOwn, boolean quitAllOther, String[] deviceIds) throws RemoteException;
	public boolean removeTwoFactor() throws SessionException, RemoteException;
	public boolean verifyTwoFactor(String key) throws SessionException, RemoteException;
}
