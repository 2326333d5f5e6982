package com.sytaza.util.threads;

import java.io.Serializable;
import java.util.UUID;

/**
 * A unit of work handed between threads. Its key travels with it, so that an answer can be
 * matched to its request.
 */
public class ThreadCommand implements Serializable
{
	private String key;

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	/** Gives this command a key of its own. */
	public void setKey()
	{
		key = UUID.randomUUID().toString();
	}
}
