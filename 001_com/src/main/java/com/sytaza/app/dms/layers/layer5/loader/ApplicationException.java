package com.sytaza.app.dms.layers.layer5.loader;

/**
 * Thrown when the application can't start or load a module.
 */
public class ApplicationException extends Exception
{
	public ApplicationException(String message)
	{
		super(message);
	}
}
