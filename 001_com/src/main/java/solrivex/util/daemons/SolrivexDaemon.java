/*
 * Background thread that starts as soon as it is constructed. Each endless pass sleeps sleepms,
 * then calls step until it returns false, pausing yieldms between steps; exceptions are printed
 * and the next pass begins.
 */
package solrivex.util.daemons;

import java.util.HashMap;

import solrivex.util.SolrivexThread;

public abstract class SolrivexDaemon extends SolrivexThread 
{
	protected int sleepms  = 10000;
	protected int yieldms  = 100;
	protected int stepcounter = 0;
	protected int loopcounter = 0;
	
	protected Args args;
   
	public static class Args extends HashMap
	{}
	
	protected SolrivexDaemon(String name, Args args)
	{
		super(name, true);
		this.args = args;
		start();
	}
	
	public void run()
	{
		while(true)
		{
			try
			{
				loopcounter++;
				stepcounter = 0;
				loopStart();
				log10("daemon loop");
				Thread.sleep(sleepms);
				loop();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	protected String loop() throws Exception
	{
		while(step())
		{
			stepcounter++;
			log10("daemon step");
			Thread.sleep(yieldms);
		}
		return "loop done";
	}
	
	protected boolean step()
	{
		// Pass n runs n steps, since stepcounter is reset and loopcounter raised first; e.g. pass
		// 3 steps three times.
		return stepcounter < loopcounter;
	}	
}
