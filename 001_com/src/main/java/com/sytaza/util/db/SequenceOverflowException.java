/*
 * Thrown by getNextValue when adding the increment would pass MaxValue or the int range.
 */
package com.sytaza.util.db;

/**
 *	Sequence resource exceptions.
**/
public class SequenceOverflowException extends SequenceException
{
	public SequenceOverflowException()
	{
		super();
	}
	public SequenceOverflowException(String str)
	{
		super(str);
	}
}
