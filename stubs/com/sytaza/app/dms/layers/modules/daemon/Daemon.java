/* Stand-in: server core daemon; calls a method of its target first after firstDelay ms, then
 * every period ms, on its own daemon thread. */
package com.sytaza.app.dms.layers.modules.daemon;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;

import java.lang.reflect.Method;

public class Daemon extends Thread
{
	private final Object target;
	private final Method method;
	private final int firstDelay, period;
	public final String configName;

	public Daemon(String title, Object target, String methodName, int firstDelay, int period, LocalLayer2 ll2, String configName) throws NoSuchMethodException
	{
		super(title);
		this.target = target;
		this.method = target.getClass().getMethod(methodName, new Class[0]);
		this.firstDelay = firstDelay;
		this.period = period;
		this.configName = configName;
		setDaemon(true);
		start();
	}

	public void run()
	{
		try
		{
			Thread.sleep(firstDelay);
			while (true)
			{
				try
				{
					method.invoke(target, new Object[0]);
				}
				catch (Exception e)
				{
					System.out.println("[" + getName() + "] " + e);
				}
				Thread.sleep(period);
			}
		}
		catch (InterruptedException ie)
		{
		}
	}
}
