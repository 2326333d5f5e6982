package com.sytaza.util.db;

/**
 *	Sequence resource exceptions.
**/
public class SequenceCreationFailedException extends SequenceException
{}
