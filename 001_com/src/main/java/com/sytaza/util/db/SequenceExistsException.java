/*
 * Thrown by createSequence when a sequence with the given name already loads.
 */
package com.sytaza.util.db;

/**
 *	Sequence resource exceptions.
**/
public class SequenceExistsException extends SequenceException
{
	public SequenceExistsException()
	{
		super();
	}
	public SequenceExistsException(String str)
	{
		super(str);
	}
}
