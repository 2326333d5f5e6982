package com.sytaza.app.dms;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a worker thread of its own, then finished() on the event thread.
 */
public abstract class SwingWorker
{
	private Object value;

	public abstract Object construct();

	public void finished()
	{
	}

	public Object getValue()
	{
		return value;
	}

	public void start()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					value = construct();
				}
				finally
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							finished();
						}
					});
				}
			}
		});
		t.start();
	}
}
