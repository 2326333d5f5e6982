/*
 * Base of all sequence exceptions, and both constructors only pass through to DBException.
 */
package com.sytaza.util.db;

/**
 *	Sequence resource exceptions.
**/
public class SequenceException extends DBException
{
	public SequenceException()
	{
		super();
	}
	public SequenceException(String str)
	{
		super(str);
	}
}
