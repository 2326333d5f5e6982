package com.sytaza.app.sessions;

import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.util.RavaHashtable;
import com.sytaza.util.filesystem.FileVolume;

/**
 * Per-session state kept in a shared table, keyed by the handle's string form.
 */
public class SessionEntity
{
	
	protected SessionHandle sh;
	
	protected SessionInfo sessionInfo;

	protected FileVolume fileVolume;

	private String reqURI;
	
	public SessionEntity(SessionHandle sh)
	{
		this.sh = sh;
		// Registers itself from the constructor. A second entity whose handle gives the same
		// string replaces the first.
		register(sh, this);
	}
	
	public SessionHandle getSH()
	{
		return sh;
	}
	
	public SessionInfo getSessionInfo()
	{
		return sessionInfo;
	}
	
	public void setReqURI(String reqURI)
	{
		this.reqURI = reqURI;
	}
	
	public String getReqURI()
	{
		return reqURI;
	}
	
	public FileVolume getFileVolume()
	{
		return fileVolume;
	}

	//Session Handle String -> SessionEntity
	private static RavaHashtable<SessionEntity> shse = new RavaHashtable<SessionEntity>("SessionEntity in memory", 1800, 60);
	
	/**
	 * Remove SessionEntity from the box.
	 * 
	 * @param sh	Session Handle Id
	 * @return		SessionEntity removed or null if not in box. Use this in onDestroy.
	 */
	public static SessionEntity remove(SessionHandle sh)
	{
		// Keys are sh.toString(): serial[2] plus one '-T- ' per transactionCounter. A handle whose
		// counter differs misses the entry.
		return shse.remove("" + sh);
	}
	
	/**
	 * Get SessionEntity from the static provider, or from the box if there is none.
	 * 
	 * @param sh	Session Handle Id
	 * @return		SessionEntity or null if not in box.
	 */
	public static SessionEntity get(SessionHandle sh)
	{
		// A provider, once set, serves get only. register and remove still use the table.
		// The table's key holds serial[2] alone and the provider looks at no handle, so an entity
		// counts only when its handle has the whole same serial.
		SessionEntity se = (staticEntityProvider != null) ? staticEntityProvider.get(sh) : shse.get("" + sh);
		return (se != null && java.util.Objects.equals(se.sh, sh)) ? se : null;
	}
	
	public static interface EntityProvider
	{
		public SessionEntity get(SessionHandle sh);
	}
	
	private static EntityProvider staticEntityProvider;
	
	public static void setStaticProvider(EntityProvider provider)
	{
		staticEntityProvider = provider;
	}
	
	//registers and updates SessionEntity to box
	private void register(SessionHandle sh, SessionEntity se)
	{
		shse.put("" + sh, se);
	}

	public static String getDebug()
	{
		// Builds one HTML div per entry. Entries where isOlderThan(key, 30) holds are shown in
		// gray.
		String ret = "";
		ret += "\nIn memory sessions: (" + shse.size() + ")";
		for (Object key : shse)
		{
			ret += "<div";
			if (shse.isOlderThan(key, 30))
			{
				ret += " style=\"color: gray;\"";
			}
			ret += ">";
			ret += shse.getQuiet(key) + " " + shse.getStatus(key);
			ret += "</div>";
		}
		return ret;
	}

}
