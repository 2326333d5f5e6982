package com.sytaza.app.plugins;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Hashtable;

public class PluginManager
{
	
	/**
	 * Alias from the most recent loadPlugin call. It is set before lookup, so it changes even when
	 * loading fails.
	 */
	private static String lastAlias = null;
	
	
	/**
	 * Register a preloaded plugin
	 */
	public static void register(Plugin p) throws PluginException
	{
		// A null plugin gets SERVER_DOES_NOT_ACCEPT, the same code given when getName throws.
		if (p == null)
		{
			throw new PluginException(PluginException.SERVER_DOES_NOT_ACCEPT);
		}
		try
		{
			System.out.println("Registered plugin... '" + p.getName() + "' (" + p + ")");
		}
		catch (Exception e)
		{
			throw new PluginException(PluginException.SERVER_DOES_NOT_ACCEPT);
		}
	}
	
	
	/**
	 * Loaded plugin constructors by alias
	 */
	private static Hashtable pluginConstructors = new Hashtable();
	
	
	/**
	 * Load plugin from jar
	 * 
	 * @param classname		Fully-defined classname of main-class
	 * @param alias			Alias name for plugin, if plugin provides multiple constructors
	 * 
	 * @throws PluginException
	 */
	public static void loadPlugin(String classname, String alias) throws PluginException
	{
		try
		{
			lastAlias = alias;
			// Constructors are cached per alias. A later call with the same alias but another
			// classname keeps the first class.
			Constructor cc = (Constructor)pluginConstructors.get(alias);
			if (cc == null)
			{
				System.out.println("Loading plugin... (" + classname + ")");
				Class c = Class.forName(classname);
				cc = c.getConstructor();
				pluginConstructors.put(alias, cc);
			}
		}
		catch (Exception e)
		{
			// Load errors are printed, not thrown. getPlugin then fails for this alias with
			// PLUGIN_NOT_SUPPORTED.
			e.printStackTrace();
		}
	}
	
	
	public static Plugin getPlugin(String alias) throws PluginException
	{
		try
		{
			// An unknown alias gives a null constructor. That failure, and a class that is not a
			// Plugin, both end as PLUGIN_NOT_SUPPORTED.
			return (Plugin)(((Constructor)pluginConstructors.get(alias)).newInstance());
		}
		catch (Exception e)
		{
			throw new PluginException(PluginException.PLUGIN_NOT_SUPPORTED);
		}
	}
	
	
	/**
	 * Load all plugins in directory
	 * 
	 * @param pluginDirectory		Directory where plugins are located
	 * 
	 * @throws PluginException
	 */
	public static void loadAll(URL pluginDirectory) throws PluginException
	{
		System.out.println("Loading plugins... (" + pluginDirectory + ")");
		
	}

}
