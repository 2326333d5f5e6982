/* Stand-in: host framework access to one module's section of the server ini. */
package com.sytaza.app.framework.server;

import java.util.Properties;
import java.util.Vector;

public class ModuleTools
{
	private final Server server;
	private final String givenName;
	private final Properties props;
	private final Vector listeners = new Vector();

	public ModuleTools(Server server, String givenName, Properties props)
	{
		this.server = server;
		this.givenName = givenName;
		this.props = props;
	}

	/** the value of key in this module's section, or null when absent */
	public String getString(String key)
	{
		return props.getProperty(key);
	}

	public String getString(String key, String def)
	{
		String s = props.getProperty(key);
		return s != null ? s : def;
	}

	/** "true" or "yes" in any case is true; an absent key gives def */
	public boolean getBoolean(String key, boolean def)
	{
		String s = props.getProperty(key);
		if (s == null) return def;
		return s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("yes");
	}

	/** a comma separated value as a vector of trimmed strings; an absent key gives def */
	public Vector getStringVector(String key, Vector def)
	{
		String s = props.getProperty(key);
		if (s == null) return def;
		Vector v = new Vector();
		for (String p : s.split(","))
		{
			if (p.trim().length() > 0) v.add(p.trim());
		}
		return v;
	}

	public void addListener(ModuleToolListener l)
	{
		listeners.add(l);
	}

	/** replaces this module's settings and tells the listeners */
	public void setValues(Properties p) throws Exception
	{
		props.clear();
		props.putAll(p);
		for (int i = 0; i < listeners.size(); i++)
		{
			((ModuleToolListener)listeners.get(i)).iniModified();
		}
	}

	public void log0(String s)
	{
		System.out.println("[" + givenName + "] " + s);
	}

	/** the modules the host has started so far, in ini order */
	public SolrivexModule[] getModules()
	{
		return server.getModuleArray();
	}

	public String getGivenName()
	{
		return givenName;
	}
}
