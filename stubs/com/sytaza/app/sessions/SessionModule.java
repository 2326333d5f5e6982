/* Stand-in: the host's session module. It keeps the open sessions of the document server, each
 * with its user, client and the queue of messages waiting for the client (LogModule.getNext).
 * ini key: SESSION_TIMEOUT (minutes without a call before a session ends, default 120). */
package com.sytaza.app.sessions;

import com.sytaza.app.framework.server.ModuleTools;
import com.sytaza.app.framework.server.SolrivexModule;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class SessionModule extends SolrivexModule
{
	/** one open session */
	public static class Entry
	{
		public final SessionHandle sh;
		public int userKey;
		public String login;
		public int clientKey;
		public String clientType;
		public String ip;
		public String role;
		public String clientConfig;
		public boolean bom;
		public String cookiePassword;
		public final long created = System.currentTimeMillis();
		public volatile long lastAccess = System.currentTimeMillis();
		/** messages (ClientCallback) waiting for the client, oldest first */
		public final LinkedList messages = new LinkedList();
		/** results of callbacks by callback handle */
		public final Hashtable results = new Hashtable();

		public Entry(SessionHandle sh)
		{
			this.sh = sh;
		}
	}

	private final Hashtable sessions = new Hashtable();
	private final long timeout;

	public SessionModule(ModuleTools mt)
	{
		this.mt = mt;
		long t = 120;
		try
		{
			t = Long.parseLong(mt.getString("SESSION_TIMEOUT", "120"));
		}
		catch (NumberFormatException nfe)
		{
		}
		timeout = t * 60000L;
	}

	public Entry open(SessionHandle sh)
	{
		Entry e = new Entry(sh);
		sessions.put(sh, e);
		return e;
	}

	/** the session's entry (marked as used now), or null when unknown or timed out */
	public Entry get(SessionHandle sh)
	{
		if (sh == null) return null;
		Entry e = (Entry)sessions.get(sh);
		if (e == null) return null;
		long now = System.currentTimeMillis();
		if (timeout > 0 && now - e.lastAccess > timeout)
		{
			remove(sh);
			return null;
		}
		e.lastAccess = now;
		return e;
	}

	public Entry remove(SessionHandle sh)
	{
		Entry e = (Entry)sessions.remove(sh);
		if (e != null)
		{
			synchronized (e.messages)
			{
				e.messages.notifyAll();
			}
		}
		return e;
	}

	public Entry[] getAll()
	{
		Vector v = new Vector(sessions.values());
		return (Entry[])v.toArray(new Entry[v.size()]);
	}

	public void destroy()
	{
		Entry[] all = getAll();
		for (int i = 0; i < all.length; i++)
		{
			remove(all[i].sh);
		}
	}
}
