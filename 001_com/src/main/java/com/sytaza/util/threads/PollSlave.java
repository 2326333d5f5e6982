/*
 * Base for a source polled by PollMaster. A true from readNext keeps the master from idling. close
 * clears running, which makes the master drop this slave. status forwards to RavaThread when the
 * current thread is one.
 */
package com.sytaza.util.threads;

public abstract class PollSlave{
	protected boolean running;

	public PollSlave() {
		running = true;
	}

	public boolean isRunning() {
		return running;
	}

	public void close() {
		running = false;
	}

	public abstract boolean readNext();

	public void status(String s)
	{
		Thread t=Thread.currentThread();
		if(RavaThread.class.isAssignableFrom(t.getClass()))
		{
			((RavaThread)t).status(s);
		}
	}
}
