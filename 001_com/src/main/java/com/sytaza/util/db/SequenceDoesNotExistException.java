/*
 * Thrown by Sequence when the SeqDef query does not return exactly one row.
 */
package com.sytaza.util.db;

/**
 *	Sequence resource exceptions.
**/
public class SequenceDoesNotExistException extends SequenceException
{
	public SequenceDoesNotExistException()
	{
		super();
	}
	public SequenceDoesNotExistException(String str)
	{
		super(str);
	}
}
