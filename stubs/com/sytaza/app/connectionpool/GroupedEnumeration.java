/* Stand-in: host connection pool enumeration of keys that arrive while a reader still runs. */
package com.sytaza.app.connectionpool;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class GroupedEnumeration implements Enumeration
{
	public String name;
	private final Vector keys = new Vector();
	private int next = 0;
	private boolean ended = false;

	public GroupedEnumeration(String name)
	{
		this.name = name;
	}

	public synchronized void addOrModifyData(Integer key)
	{
		if (!keys.contains(key)) keys.add(key);
		notifyAll();
	}

	public synchronized void endOfEnumeration()
	{
		ended = true;
		notifyAll();
	}

	/** waits until a key arrives or the enumeration ends */
	public synchronized boolean hasMoreElements()
	{
		while (next >= keys.size() && !ended)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
		return next < keys.size();
	}

	public synchronized Object nextElement()
	{
		if (!hasMoreElements()) throw new NoSuchElementException(name);
		return keys.get(next++);
	}
}
