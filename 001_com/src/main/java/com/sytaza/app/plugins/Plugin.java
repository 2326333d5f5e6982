package com.sytaza.app.plugins;

import com.sytaza.util.threads.OperationListener;

/**
 * 
 * Plugin offers an abstract class for external plugins to implement functionality to Sytaza
 * 
 *
 */
public abstract class Plugin
{

	/**
	 * Get plugin (friendly) name
	 *
	 */
	abstract public String getName();
	
	
	/**
	 * Get human-readable plugin description
	 *
	 */
	abstract public String getDescription();
	
	/**
	 * Get plugin authors
	 *
	 */
	abstract public String getAuthor();
	
	
	/**
	 * Get a new instance of the plugin
	 * 
	 * @return			Plugin instance
	 * @throws PluginException
	 */
	public static Plugin getInstance() throws PluginException
	{
		// Static methods are not overridden, so calling getInstance through Plugin always returns
		// null. A subclass must declare its own getInstance to supply an instance.
		return null;
	}
	
	
	/**
	 * Perform the plugin operation
	 * 
	 * @param vh	Set of data that plugin needs to perform action
	 * @param la	Listener to inform the progress
	 * 
	 * @throws PluginException
	 */
	public abstract void doOperation(PluginData vh, OperationListener la) throws PluginException;
	
}
