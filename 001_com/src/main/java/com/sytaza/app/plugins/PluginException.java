package com.sytaza.app.plugins;

/**
 * 
 * Plugin error messages
 * 
 */
public class PluginException extends Exception
{

	/**
	 * When server refuses, we will get an exception
	 */
	public static final int SERVER_DOES_NOT_ACCEPT = 1;

	
	/**
	 * Plugin does not support the command or object
	 */
	public static final int PLUGIN_NOT_SUPPORTED = 2;
	
	
	/**
	 * Plugin configuration error
	 */
	public static final int CONFIGURATION_ERROR = 3;

	
	/**
	 * Problems occurred during launch 
	 */
	public static final int LAUNCHING_ERROR = 4;
	
	
	/**
	 * Plugin can't process multiple files
	 */
	public static final int CANT_SUPPORT_MULTIPLE_FILES = 5;

	
	
	/**
	 * Generic PluginException
	 */
	public PluginException(int errorcode)
	{
	}

	
	/**
	 * Exception with added human-readable reason
	 */
	public PluginException(int errorcode, String reason)
	{
		// The reason becomes the exception message. The one-argument constructor leaves the
		// message null, and neither constructor keeps errorcode.
		super(reason);
	}

}
