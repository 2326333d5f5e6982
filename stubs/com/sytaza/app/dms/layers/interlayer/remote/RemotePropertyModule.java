/* Stand-in: server core properties. User properties (and the password) are UserData rows of the
 * user; client properties are ClntData rows of the session's client and its parents, a user's own
 * client property setting is the UserData row "ClientProperty_<client key>_<name>". */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PropertyModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.GroupInfo;
import com.sytaza.app.dms.layers.interlayer.PropertyException;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionModule.Entry;
import com.sytaza.util.algorithms.DotList;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class RemotePropertyModule implements PropertyModule
{
	private final LocalLayer2 ll2;
	private final RemoteConnectionModule db;

	public RemotePropertyModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
		this.db = ll2.connectionModule;
	}

	public String getInfo()
	{
		return "property module";
	}

	private Entry entry(SessionHandle sh) throws RemoteException
	{
		Entry e = ll2.sessionModule.get(sh);
		if (e == null) throw new RemoteException("Session not valid", new SessionException(3006));
		return e;
	}

	// UserData rows

	public String getUserData(int userKey, String name)
	{
		try
		{
			return db.queryString(null, null, "SELECT DataValue FROM UserData WHERE UserKey=? AND DataName=?", userKey, name);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public void putUserData(int userKey, String name, String value)
	{
		try
		{
			if (db.exec(null, "UPDATE UserData SET DataValue=? WHERE UserKey=? AND DataName=?", value, userKey, name) == 0)
			{
				db.exec(null, "INSERT INTO UserData (UserKey, DataName, DataValue) VALUES (?,?,?)", userKey, name, value);
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** name may hold '%' as a wildcard */
	private void removeUserData(int userKey, String name) throws SQLException
	{
		db.exec(null, "DELETE FROM UserData WHERE UserKey=? AND DataName LIKE ?", userKey, name);
	}

	/** property names that are not user properties */
	private static boolean reserved(String name)
	{
		return name == null || name.equalsIgnoreCase("password") || name.equalsIgnoreCase("cookie_password") || name.startsWith("ClientProperty_");
	}

	// client properties

	/** ClntData of the client or, when it has none of that name, of its parents */
	public String getClientData(int clntKey, String name)
	{
		try
		{
			for (int depth = 0; clntKey >= 0 && depth < 100; depth++)
			{
				String v = db.queryString(null, null, "SELECT DataValue FROM ClntData WHERE ClntKey=? AND DataName=?", clntKey, name);
				if (v != null) return v;
				int parent = db.queryInt(null, -1, "SELECT ParentKey FROM ClntDef WHERE ClntKey=?", clntKey);
				if (parent == clntKey) break;
				clntKey = parent;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/** the user's editor licence: the flag the admin tool's UsersPanel.setEditDocs stores (UserData "EditDocs") */
	public boolean hasEditorLicence(int userKey)
	{
		return SQLStringFilter.getBoolean(getUserData(userKey, "EditDocs"));
	}

	/**
	 * The roles a client offers (ClntData "Roles", a comma list; Editor and Viewer when not set),
	 * for a user (userKey >= 0) without Editor unless the user holds the editor licence.
	 */
	public String[] getRoles(int clntKey, int userKey)
	{
		String r = clntKey >= 0 ? getClientData(clntKey, "Roles") : null;
		if (r == null) r = "Editor,Viewer";
		boolean editor = userKey < 0 || hasEditorLicence(userKey);
		Vector v = new Vector();
		for (String s : r.split(","))
		{
			if (s.trim().length() > 0 && (editor || !s.trim().equals("Editor"))) v.add(s.trim());
		}
		return (String[])v.toArray(new String[v.size()]);
	}

	public String getClientProperty(SessionHandle session, String propertyName) throws RemoteException
	{
		Entry e = entry(session);
		// GDPR_Accept: the web application's GDPR page records it; where none is required there is nothing to accept
		if ("GDPR_Accept".equals(propertyName) && !ll2.air.REQUIRED_GDPR) return "true";
		String v = getUserData(e.userKey, "ClientProperty_" + e.clientKey + "_" + propertyName);
		return v != null ? v : getClientData(e.clientKey, propertyName);
	}

	/**
	 * Before login: "DMSConstants.ALL" gives the 28 settings the client needs (LocalLayer5), any
	 * other name the client data of the client configuration for that address.
	 */
	public String getClientPropertyForLogin(String ip, String propertyName) throws RemoteException, AuricException
	{
		int clntKey = ll2.remoteSessionModule.findClient(ip, null);
		if (!"DMSConstants.ALL".equals(propertyName))
		{
			return clntKey >= 0 ? getClientData(clntKey, propertyName) : null;
		}
		String[] sa = new String[28];
		sa[0] = "" + DMSConstants.SQL92;
		sa[1] = "" + DMSConstants.SQL_STRING_ESCAPE;
		sa[2] = "" + DMSConstants.SQL_DOUBLE_BACKSLASH;
		sa[3] = DMSConstants.DB_BOOLEAN_TRUE;
		sa[4] = DMSConstants.DB_BOOLEAN_FALSE;
		sa[5] = "" + DMSConstants.debug;
		sa[6] = "" + DMSConstants.noupdate;
		sa[7] = DMSConstants.SQL_STRING_EQUALS;
		sa[8] = "" + DMSConstants.SQL_STRING_ORDER;
		sa[9] = "" + DMSConstants.CGI_USE;
		sa[10] = "" + DMSConstants.CO_IF_NOT_CO;
		sa[11] = "" + DMSConstants.LONG_TRANSACTIONS;
		sa[12] = DMSConstants.DEFAULT_USER != null ? DMSConstants.DEFAULT_USER : "";
		sa[13] = "" + DMSConstants.LAZY_SEQUENCE;
		sa[14] = "" + DMSConstants.NO_FOLDERS;
		sa[15] = DMSConstants.AURIC_VERSION;
		sa[16] = "" + DMSConstants.CLOSED_RANGE_DATE;
		sa[17] = "" + DMSConstants.NEW_REVISIONS_IN_FOLDER;
		sa[18] = loginProp(clntKey, "Language", "en");
		sa[19] = loginProp(clntKey, "LookAndFeel", "");
		sa[20] = loginProp(clntKey, "MetalTheme", "");
		sa[21] = loginProp(clntKey, "NTLogin", "false");
		sa[22] = loginProp(clntKey, "EvoTheme", "");
		sa[23] = DMSConstants.getVersion();
		sa[24] = DotList.arrayToList(getRoles(clntKey, -1));
		sa[25] = DotList.arrayToList(ll2.remoteSessionModule.getClientNames(ip));
		sa[26] = DMSConstants.ID_DIFF_SEPARATOR;
		sa[27] = "" + DMSConstants.REQUIRED_GDPR;
		return DotList.arrayToList(sa);
	}

	private String loginProp(int clntKey, String name, String def)
	{
		String v = clntKey >= 0 ? getClientData(clntKey, name) : null;
		return v != null ? v : def;
	}

	public boolean setClientProperty(SessionHandle session, String propertyName, String value) throws RemoteException
	{
		throw new UnsupportedOperationException("setClientProperty");
	}

	public void removeClientProperty(SessionHandle session, String propertyName) throws RemoteException
	{
		throw new UnsupportedOperationException("removeClientProperty");
	}

	// user properties

	public String getUserProperty(SessionHandle session, String propertyName) throws RemoteException, PropertyException
	{
		return getUserProperty(session, entry(session).userKey, propertyName);
	}

	public boolean setUserProperty(SessionHandle session, String propertyName, String value) throws RemoteException, PropertyException
	{
		if (reserved(propertyName)) throw new PropertyException("Property not allowed", propertyName);
		putUserData(entry(session).userKey, propertyName, value);
		return true;
	}

	public boolean isSetUserPropertyAllowed(SessionHandle session, String propertyName) throws RemoteException
	{
		entry(session);
		return !reserved(propertyName);
	}

	/** propertyName may end in '%' to remove every property it starts */
	public void removeUserProperty(SessionHandle session, String propertyName) throws RemoteException, PropertyException
	{
		Entry e = entry(session);
		if (propertyName == null || propertyName.equalsIgnoreCase("password") || propertyName.startsWith("ClientProperty_")) throw new PropertyException("Property not allowed", propertyName);
		try
		{
			removeUserData(e.userKey, propertyName);
		}
		catch (SQLException ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
	}

	/** another user's property needs an admin session */
	public String getUserProperty(SessionHandle session, int userKey, String propertyName) throws RemoteException
	{
		Entry e = entry(session);
		if (userKey != e.userKey && !ll2.remoteSessionModule.verifyAdminSession(session)) throw new RemoteException("admin session required");
		if (reserved(propertyName)) return null;
		return getUserData(userKey, propertyName);
	}

	public boolean setUserProperty(SessionHandle session, int userKey, String propertyName, String value) throws RemoteException
	{
		Entry e = entry(session);
		if (userKey != e.userKey && !ll2.remoteSessionModule.verifyAdminSession(session)) return false;
		if (reserved(propertyName)) return false;
		putUserData(userKey, propertyName, value);
		return true;
	}

	public void checkAndSetUserPassword(SessionHandle session, char[] oldPassword, char[] newPassword) throws PropertyException, Exception
	{
		Entry e = entry(session);
		String old = getUserData(e.userKey, "password");
		if (old == null) old = "";
		if (oldPassword == null || !old.equals(RemoteSessionModule.storedPassword(new String(oldPassword)))) throw new PropertyException("Wrong password");
		if (newPassword == null || newPassword.length < ll2.air.PASSWORD_MIN_LENGTH)
		{
			throw new PropertyException("Password too short, minimum length", "" + ll2.air.PASSWORD_MIN_LENGTH);
		}
		putUserData(e.userKey, "password", RemoteSessionModule.storedPassword(new String(newPassword)));
	}

	public void setUserPreferences(SessionHandle session, Map<String, String> preferences) throws PropertyException, RemoteException
	{
		Entry e = entry(session);
		for (Map.Entry<String, String> p : preferences.entrySet())
		{
			if (reserved(p.getKey())) throw new PropertyException("Property not allowed", p.getKey());
			putUserData(e.userKey, p.getKey(), p.getValue());
		}
	}

	public void setUserFullName(SessionHandle session, String fullName) throws PropertyException, RemoteException
	{
		throw new UnsupportedOperationException("setUserFullName");
	}

	public void setUserDescription(SessionHandle session, String description) throws PropertyException, RemoteException
	{
		throw new UnsupportedOperationException("setUserDescription");
	}

	// directories

	/** the client's directory: client property name, else base/auric/what/login */
	private String dir(SessionHandle session, String name, String base, String what) throws RemoteException
	{
		Entry e = entry(session);
		String d = getClientProperty(session, name);
		if (d != null && d.length() > 0) return d;
		return base + File.separator + "auric" + File.separator + what + File.separator + e.login + File.separator;
	}

	public String getTmpDir(SessionHandle session) throws RemoteException
	{
		return dir(session, "TmpDir", System.getProperty("java.io.tmpdir"), "tmp");
	}

	public String getWorkDir(SessionHandle session) throws RemoteException
	{
		return dir(session, "WorkDir", System.getProperty("user.home"), "work");
	}

	public String getServerTmpDir(SessionHandle session) throws RemoteException
	{
		throw new UnsupportedOperationException("getServerTmpDir");
	}

	public String getServerWorkDir(SessionHandle session) throws RemoteException
	{
		entry(session);
		return ll2.getServerDir("work").getPath() + File.separator;
	}

	// users and groups

	public UserInfo getUserInfo(SessionHandle session, int userKey) throws RemoteException
	{
		entry(session);
		return ll2.remoteSessionModule.getUserInfo(userKey);
	}

	/** user: a login name, initials or a full name */
	public UserInfo getUserInfo(SessionHandle session, String user) throws RemoteException
	{
		entry(session);
		try
		{
			int key = db.queryInt(null, -1, "SELECT UserKey FROM UserDef WHERE LOWER(LoginName)=LOWER(?) OR LOWER(Initials)=LOWER(?) OR LOWER(FullName)=LOWER(?) ORDER BY UserKey", user, user, user);
			return key >= 0 ? ll2.remoteSessionModule.getUserInfo(key) : null;
		}
		catch (SQLException ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
	}

	public Vector getAllUserInfo(SessionHandle session) throws RemoteException
	{
		entry(session);
		Vector v = new Vector();
		try
		{
			for (Object[] r : db.query(null, "SELECT UserKey, Enabled, LoginName, FullName, Initials FROM UserDef ORDER BY UserKey"))
			{
				v.add(ll2.remoteSessionModule.toUserInfo(r));
			}
		}
		catch (SQLException ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
		return v;
	}

	/**
	 * The properties a client reads at start, by lower case name: the client data of the
	 * session's client, overridden by the user's own client properties and user properties; the
	 * arguments are the client's system user, home and temp folders (each with a trailing separator).
	 */
	public HashMap getAllUserProperties(SessionHandle session, String dmsPropertyName, String userPropertyName, String userPropertyValue) throws RemoteException, PropertyException
	{
		Entry e = entry(session);
		HashMap ret = new HashMap();
		try
		{
			Vector chain = new Vector();
			for (int k = e.clientKey, depth = 0; k >= 0 && depth < 100 && !chain.contains(Integer.valueOf(k)); depth++)
			{
				chain.add(0, Integer.valueOf(k));
				k = db.queryInt(null, -1, "SELECT ParentKey FROM ClntDef WHERE ClntKey=?", k);
			}
			for (int i = 0; i < chain.size(); i++)
			{
				for (Object[] r : db.query(null, "SELECT DataName, DataValue FROM ClntData WHERE ClntKey=?", chain.get(i)))
				{
					ret.put(((String)r[0]).toLowerCase(), r[1]);
				}
			}
			String prefix = "ClientProperty_" + e.clientKey + "_";
			for (Object[] r : db.query(null, "SELECT DataName, DataValue FROM UserData WHERE UserKey=?", e.userKey))
			{
				String n = (String)r[0];
				if (n.startsWith(prefix)) ret.put(n.substring(prefix.length()).toLowerCase(), r[1]);
				else if (!reserved(n)) ret.put(n.toLowerCase(), r[1]);
			}
			// without a WorkDir / TmpDir setting: the client's home and temp folder (as the client sends them) + auric/<what>/<login>/
			if (ret.get("workdir") == null && userPropertyName != null) ret.put("workdir", userPropertyName + "auric" + File.separator + "work" + File.separator + e.login + File.separator);
			if (ret.get("tmpdir") == null && userPropertyValue != null) ret.put("tmpdir", userPropertyValue + "auric" + File.separator + "tmp" + File.separator + e.login + File.separator);
		}
		catch (SQLException ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
		return ret;
	}

	/** removes the session user's own properties (the password and stored login stay) */
	public void clearUserProperties(SessionHandle session) throws RemoteException
	{
		Entry e = entry(session);
		try
		{
			db.exec(null, "DELETE FROM UserData WHERE UserKey=? AND LOWER(DataName) NOT IN ('password','cookie_password','email','info','editdocs','usermayeditown','allowbom') AND DataName NOT LIKE 'ClientProperty\\_%'", e.userKey);
		}
		catch (SQLException ex)
		{
			throw new RemoteException(ex.getMessage(), ex);
		}
	}

	public GroupInfo[] getAllGroups(SessionHandle session) throws Exception
	{
		entry(session);
		Vector v = new Vector();
		for (Object[] r : db.query(null, "SELECT GroupKey, GroupName, GroupDescr FROM GroupDef ORDER BY GroupKey"))
		{
			v.add(new GroupInfo(((Number)r[0]).intValue(), (String)r[1], (String)r[2]));
		}
		return (GroupInfo[])v.toArray(new GroupInfo[v.size()]);
	}
}
