/*
 * Thrown by createSequence when min or increment is below 1, or max is below min.
 */
package com.sytaza.util.db;

/**
 *	Sequence resource exceptions.
**/
public class SequenceInvalidRangeException extends SequenceException
{
	public SequenceInvalidRangeException()
	{
		super();
	}
	public SequenceInvalidRangeException(String str)
	{
		super(str);
	}
}
