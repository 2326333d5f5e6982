/* Stand-in: server core session handling. Logins are checked against UserDef/UserData
 * (DataName 'password', held as the admin tool stores it: Base64 of the UTF-8 bytes); the client configuration comes from ClntDef (IPRange '*' or an address
 * prefix); group key 0 is the administrator group. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interfaces.rmi.SessionModule;
import com.sytaza.app.dms.layers.interlayer.ClientInfo;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionModule.Entry;
import com.sytaza.app.sessions.SessionParameters;
import solrivex.util.BaseX;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class RemoteSessionModule implements SessionModule
{
	public static final int ADMIN_GROUP = 0;

	private final LocalLayer2 ll2;
	private final RemoteConnectionModule db;

	public RemoteSessionModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
		this.db = ll2.connectionModule;
	}

	public String getInfo()
	{
		return "session module, " + ll2.sessionModule.getAll().length + " sessions";
	}

	// login

	/** a password in the form UserData holds it, as the admin tool's UsersPanel writes it */
	public static String storedPassword(String pw)
	{
		return pw == null ? null : new BaseX().encode(pw.getBytes(StandardCharsets.UTF_8));
	}

	/** opens a session for a login name and password, or for a stored cookie password */
	public SessionHandle openNewSession(SessionParameters sp) throws SessionException
	{
		String ip = sp.userRoute != null && sp.userRoute.length > 0 ? sp.userRoute[0] : "127.0.0.1";
		String pw = sp.pw != null ? new String(sp.pw) : null;
		int userKey;
		try
		{
			if (sp.loginName == null || sp.loginName.length() == 0)
			{
				userKey = pw == null ? -1 : db.queryInt(null, -1, "SELECT UserDef.UserKey FROM UserDef JOIN UserData ON UserData.UserKey=UserDef.UserKey"
					+ " WHERE UserData.DataName='cookie_password' AND UserData.DataValue=? AND UserDef.Enabled=1", pw);
			}
			else
			{
				userKey = userKey(sp.loginName, pw);
			}
		}
		catch (SQLException e)
		{
			throw new SessionException("" + sp.loginName, e);
		}
		if (userKey < 0) throw new SessionException("" + sp.loginName);
		int clntKey = findClient(ip, sp.clientConfig);
		if (clntKey < 0)
		{
			throw new SessionException(3004);
		}
		SessionHandle sh = new SessionHandle();
		sh.appType = sp.appType;
		Entry e = ll2.sessionModule.open(sh);
		e.userKey = userKey;
		e.login = getUserInfo(userKey).userLogin;
		e.clientKey = clntKey;
		e.clientType = sp.clientType;
		e.ip = ip;
		e.role = sp.role;
		e.clientConfig = sp.clientConfig;
		e.bom = sp.bom != null && sp.bom.booleanValue();
		sh.login = e.login;
		ll2.remoteServerModule.log(sh, RemoteServerModule.LOGIN, "Succeeded");
		return sh;
	}

	/** the key of the enabled user with this login name and password, else -1 */
	public int userKey(String loginName, String pw) throws SQLException
	{
		return db.queryInt(null, -1, "SELECT UserDef.UserKey FROM UserDef JOIN UserData ON UserData.UserKey=UserDef.UserKey"
			+ " WHERE LOWER(UserDef.LoginName)=LOWER(?) AND UserDef.Enabled=1 AND UserData.DataName='password' AND UserData.DataValue=?", loginName, storedPassword(pw));
	}

	/**
	 * The client allowed to log in from ip: the one named config if given, else the first
	 * matching. The login frame adds "{<os>}" to the name, and sends only that when no config is
	 * chosen.
	 */
	public int findClient(String ip, String config)
	{
		if (config != null) config = config.replaceAll("\\{[^{]*\\}$", "").trim();
		try
		{
			Vector<Object[]> rows = db.query(null, "SELECT ClntKey, ClntDescr, IPRange FROM ClntDef WHERE AllowLogin=1 ORDER BY ClntKey");
			for (Object[] r : rows)
			{
				if (config != null && config.length() > 0 && !config.equals(r[1])) continue;
				if (ipMatches(ip, (String)r[2])) return ((Number)r[0]).intValue();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/** range: '*', or comma separated addresses or address prefixes ("192.168.") */
	private static boolean ipMatches(String ip, String range)
	{
		if (range == null) return false;
		for (String r : range.split(","))
		{
			r = r.trim();
			if (r.equals("*") || (r.length() > 0 && ip != null && ip.startsWith(r))) return true;
		}
		return false;
	}

	public String[] getClientNames(String ip)
	{
		Vector v = new Vector();
		try
		{
			for (Object[] r : db.query(null, "SELECT ClntDescr, IPRange FROM ClntDef WHERE AllowLogin=1 ORDER BY ClntKey"))
			{
				if (ipMatches(ip, (String)r[1])) v.add(r[0]);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return (String[])v.toArray(new String[v.size()]);
	}

	public ClientInfo getClientInfo(String loginName, String[] userRoute)
	{
		String ip = userRoute != null && userRoute.length > 0 ? userRoute[0] : "127.0.0.1";
		ClientInfo ci = new ClientInfo();
		ci.availableClients = getClientNames(ip);
		ci.clientDescription = ci.availableClients.length > 0 ? ci.availableClients[0] : null;
		ci.availableRoles = ll2.remotePropertyModule.getRoles(findClient(ip, null), -1);
		ci.databaseID = ll2.getDatabaseID();
		return ci;
	}

	/** the session's entry, or SessionException 3006 when it is not open */
	public Entry require(SessionHandle sh) throws SessionException
	{
		Entry e = ll2.sessionModule.get(sh);
		if (e == null) throw new SessionException(3006);
		return e;
	}

	public SessionInfo getSessionInformation(SessionHandle sh) throws SessionException, RemoteException
	{
		Entry e = require(sh);
		SessionInfo si = new SessionInfo();
		si.user = getUserInfo(e.userKey);
		si.workDir = ll2.remotePropertyModule.getWorkDir(sh);
		si.tmpDir = ll2.remotePropertyModule.getTmpDir(sh);
		si.databaseID = ll2.getDatabaseID();
		si.databaseName = ll2.getDatabaseID();
		si.userType = isAdmin(e.userKey) ? "Admin" : "User";
		si.clientRoute = new String[] { e.ip };
		si.clientDescription = getClientDescr(sh);
		String[] roles = ll2.remotePropertyModule.getRoles(e.clientKey, e.userKey);
		si.role = e.role != null && e.role.length() > 0 && (!e.role.equals("Editor") || ll2.remotePropertyModule.hasEditorLicence(e.userKey)) ? new String[] { e.role } : roles;
		si.licenceDescription = new String[0];
		si.clientTypes = new String[] { e.clientType };
		si.groups = getGroupNames(e.userKey);
		si.currentUsers = ll2.remoteLogModule.getCurrentUsers(sh);
		si.preferences = new HashMap();
		si.gdpr_required = ll2.air.REQUIRED_GDPR;
		si.gdpr_required_consent = ll2.air.REQUIRED_GDPR_CONSENT;
		return si;
	}

	public String[] getGroupNames(int userKey)
	{
		Vector v = new Vector();
		try
		{
			for (Object[] r : db.query(null, "SELECT GroupDef.GroupName FROM GroupDef JOIN GrpUser ON GrpUser.GroupKey=GroupDef.GroupKey WHERE GrpUser.UserKey=? ORDER BY GroupDef.GroupKey", userKey))
			{
				v.add(r[0]);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return (String[])v.toArray(new String[v.size()]);
	}

	public boolean isAdmin(int userKey)
	{
		return inGroups(userKey, null);
	}

	/** member of the admin group (key 0), or of one of the named groups (comma separated) */
	private boolean inGroups(int userKey, String names)
	{
		String[] groups = getGroupNames(userKey);
		try
		{
			if (db.queryInt(null, 0, "SELECT COUNT(*) FROM GrpUser WHERE GroupKey=? AND UserKey=?", ADMIN_GROUP, userKey) > 0) return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
		if (names == null) return false;
		for (String n : names.split(","))
		{
			for (int i = 0; i < groups.length; i++)
			{
				if (groups[i].equalsIgnoreCase(n.trim())) return true;
			}
		}
		return false;
	}

	public boolean keepAlive(SessionHandle sh) throws SessionException
	{
		require(sh);
		return true;
	}

	/** ends the session; its waiting message readers return */
	public void end(SessionHandle sh)
	{
		ll2.sessionModule.remove(sh);
	}

	public String generateCookiePassword(SessionHandle sh) throws SessionException
	{
		Entry e = require(sh);
		byte[] b = new byte[24];
		new SecureRandom().nextBytes(b);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
		e.cookiePassword = sb.toString();
		ll2.remotePropertyModule.putUserData(e.userKey, "cookie_password", e.cookiePassword);
		return e.cookiePassword;
	}

	public String generateOrReuseCookiePassword(SessionHandle sh) throws SessionException
	{
		Entry e = require(sh);
		String old = ll2.remotePropertyModule.getUserData(e.userKey, "cookie_password");
		if (old != null) return old;
		return generateCookiePassword(sh);
	}

	/** JSON web tokens are not issued by this server, so there are none to remove */
	public boolean removeJWT(String token, String secretKey, boolean own, boolean allOther, String deviceIds, boolean allExpired)
	{
		return false;
	}

	/** two factor logins are not offered, so no pending ones exist */
	public void removeAllFromTwoFactor()
	{
	}

	// SessionModule

	public boolean endSession(SessionHandle session, String reason, boolean force, boolean keepData, boolean keepAll, String[] notifyUsers) throws RemoteException
	{
		return ll2.sessionModule.remove(session) != null;
	}

	public boolean endSession(SessionHandle session, String reason, boolean force) throws RemoteException
	{
		return ll2.sessionModule.remove(session) != null;
	}

	public boolean verifySession(SessionHandle session, String partialCommand) throws RemoteException
	{
		return ll2.sessionModule.get(session) != null;
	}

	public boolean verifySessionAny(SessionHandle session) throws RemoteException
	{
		return ll2.sessionModule.get(session) != null;
	}

	public boolean verifySession(SessionHandle session) throws RemoteException
	{
		return ll2.sessionModule.get(session) != null;
	}

	public boolean verifyEditorSession(SessionHandle session) throws RemoteException
	{
		Entry e = ll2.sessionModule.get(session);
		if (e == null) return false;
		return (e.role == null || e.role.length() == 0 || e.role.equals("Editor")) && ll2.remotePropertyModule.hasEditorLicence(e.userKey);
	}

	public boolean verifyBOMSession(SessionHandle session) throws RemoteException
	{
		Entry e = ll2.sessionModule.get(session);
		return e != null && e.bom && SQLStringFilter.getBoolean(ll2.remotePropertyModule.getUserData(e.userKey, "AllowBOM"));
	}

	/**
	 * adminType "USER", "GROUP" or "LIST", or several of them joined by '|' ("GROUP|USER"), also
	 * accepts the groups the ini names for any of them; "ANY" all of them
	 */
	public boolean verifyAdminSession(SessionHandle session, String adminType) throws RemoteException
	{
		Entry e = ll2.sessionModule.get(session);
		if (e == null) return false;
		String names = "";
		for (String t : ("" + adminType).split("\\|"))
		{
			if ("USER".equalsIgnoreCase(t) || "ANY".equalsIgnoreCase(t)) names += "," + ll2.air.USER_ADMIN_GROUPS;
			if ("GROUP".equalsIgnoreCase(t) || "ANY".equalsIgnoreCase(t)) names += "," + ll2.air.GROUP_ADMIN_GROUPS;
			if ("LIST".equalsIgnoreCase(t) || "ANY".equalsIgnoreCase(t)) names += "," + ll2.air.LIST_ADMIN_GROUPS;
		}
		return inGroups(e.userKey, names);
	}

	public boolean verifyAdminSession(SessionHandle session) throws RemoteException
	{
		Entry e = ll2.sessionModule.get(session);
		return e != null && isAdmin(e.userKey);
	}

	public int getUserKey(SessionHandle sessionHandle) throws RemoteException
	{
		Entry e = ll2.sessionModule.get(sessionHandle);
		if (e == null) throw new RemoteException("session not valid");
		return e.userKey;
	}

	public UserInfo getUserInfo(SessionHandle session) throws RemoteException
	{
		return getUserInfo(getUserKey(session));
	}

	public UserInfo getUserInfo(int userKey)
	{
		try
		{
			Vector<Object[]> rows = db.query(null, "SELECT UserKey, Enabled, LoginName, FullName, Initials FROM UserDef WHERE UserKey=?", userKey);
			if (rows.size() == 0) return null;
			return toUserInfo(rows.get(0));
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/** row: UserKey, Enabled, LoginName, FullName, Initials */
	public UserInfo toUserInfo(Object[] r)
	{
		UserInfo ui = new UserInfo(((Number)r[0]).intValue());
		ui.enabled = r[1] != null && ((Number)r[1]).intValue() != 0;
		ui.userLogin = (String)r[2];
		ui.userFullname = (String)r[3];
		ui.userInitials = (String)r[4];
		ui.userEmail = ll2.remotePropertyModule.getUserData(ui.userKey, "EMail");
		ui.userDescription = ll2.remotePropertyModule.getUserData(ui.userKey, "Info");
		ui.bom = SQLStringFilter.getBoolean(ll2.remotePropertyModule.getUserData(ui.userKey, "AllowBOM"));
		return ui;
	}

	public int getClientKey(SessionHandle session) throws RemoteException
	{
		Entry e = ll2.sessionModule.get(session);
		if (e == null) throw new RemoteException("session not valid");
		return e.clientKey;
	}

	public String getClientIP(SessionHandle session) throws RemoteException
	{
		Entry e = ll2.sessionModule.get(session);
		return e != null ? e.ip : null;
	}

	/** descriptors: client type and ip; the client key of the first open session matching both */
	public int traceClientNumber(String[] descriptors) throws RemoteException
	{
		Entry[] all = ll2.sessionModule.getAll();
		for (int i = 0; i < all.length; i++)
		{
			if (matches(all[i], descriptors)) return all[i].clientKey;
		}
		return -1;
	}

	private static boolean matches(Entry e, String[] m)
	{
		if (m == null) return true;
		if (m.length > 0 && m[0] != null && !m[0].equals(e.clientType)) return false;
		if (m.length > 1 && m[1] != null && !m[1].equals(e.ip)) return false;
		return true;
	}

	public Vector traceClientDescrs(String[] matches) throws RemoteException, com.sytaza.app.dms.layers.interlayer.SessionException
	{
		Vector v = new Vector();
		Entry[] all = ll2.sessionModule.getAll();
		for (int i = 0; i < all.length; i++)
		{
			if (matches(all[i], matches)) v.add(all[i].clientType + " " + all[i].ip);
		}
		return v;
	}

	public String getClientDescr(SessionHandle session) throws RemoteException
	{
		Entry e = ll2.sessionModule.get(session);
		if (e == null) return null;
		try
		{
			return db.queryString(null, null, "SELECT ClntDescr FROM ClntDef WHERE ClntKey=?", e.clientKey);
		}
		catch (SQLException ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
	}

	public SessionInfo getPartlySessionInformation(SessionHandle session) throws RemoteException
	{
		throw new UnsupportedOperationException("getPartlySessionInformation");
	}

	public boolean importUsers()
	{
		return false;
	}

	public boolean isTwoFactorRequired()
	{
		return false;
	}

	public boolean isTwoFactorProxyRequired()
	{
		return false;
	}
}
