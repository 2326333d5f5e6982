package com.sytaza.app.dms.layers.interlayer;

import solrivex.util.SolrivexException;

import java.io.Serializable;

/**
 * Base of the document system's checked errors. The type tells how the client shows the message:
 * bit 1 info, bit 2 error, bit 4 log.
 */
public class DMSException extends SolrivexException implements Serializable
{
	private int type = 2;

	public DMSException(String message)
	{
		super(message);
	}

	public DMSException(String message, int type)
	{
		super(message);
		this.type = type;
	}

	public DMSException(int code, String[] args, Exception cause)
	{
		super(code, args, cause);
	}

	public int getType()
	{
		return type;
	}
}
