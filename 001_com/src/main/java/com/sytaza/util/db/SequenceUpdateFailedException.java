/*
 * Thrown when the LastValue UPDATE does not change exactly one row.
 */
package com.sytaza.util.db;

/**
 *	Sequence resource exceptions.
**/
public class SequenceUpdateFailedException extends SequenceException
{
	public SequenceUpdateFailedException()
	{
		super();
	}
	public SequenceUpdateFailedException(String str)
	{
		super(str);
	}
}
