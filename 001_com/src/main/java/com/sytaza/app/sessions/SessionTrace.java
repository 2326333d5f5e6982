/*
 * Records nested timing traces of operations per session handle and prints each trace once it
 * closes back to its outermost level. openOperation, when TRACE is on, finds or creates a
 * per-handle table of Trace objects keyed by the handle's operationId, gives the handle a fresh id
 * on first use, and opens one nesting level. closeOperation unwinds levels down to the one given.
 * Both entry points share the static tables under one semaphore, and callers pass the level
 * returned by open back to close.
 */
package com.sytaza.app.sessions;

import com.sytaza.util.RavaHashtable;
import com.sytaza.util.threads.Semaphore;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Traces service utilization
 *
 */
public class SessionTrace
{

	/**
	 * vec collects the output lines, and times is a stack of open timestamps whose entry 0, the
	 * first open, gives total elapsed time.
	 */
	private static class Trace
	{
		
		public int level = 0;
		
		private Vector vec;

		private Vector times;
		
		private long id;

		public Trace(long id)
		{
			vec = new Vector();
			times = new Vector();
			this.id = id;
		}

		//returns the calling location from the current stack trace
		private String getLine(boolean open)
		{
			String line = null;
        	
        	try
        	{
	        	Throwable t=new Throwable();
	        	StringWriter sw=new StringWriter();
	        	PrintWriter pw=new PrintWriter(sw);
	        	t.printStackTrace(pw);
	        	String input = sw.getBuffer().toString();        
	        	StringReader sr = new StringReader(input);
	        	BufferedReader br = new BufferedReader(sr);
	        	// Skips the Throwable header and the frames of getLine and open or close, plus
	        	// openOperationSync and openOperation when opening or closeOperation when closing,
	        	// so the last line read is the caller's frame.
	        	br.readLine();
	        	line = br.readLine();
	        	line = br.readLine();
	        	if (open)
	        	{
	        		line = br.readLine();
	        	}
	        	line = br.readLine();
	        	line = br.readLine();
	        	// Drops the leading tab and "at " of the frame line.
	        	line = line.substring(line.indexOf((byte)'t') + 2);
        	}
        	catch (Exception e)
        	{
        		System.out.println("[TRACE] " + e);
        	}
        	
        	return line;
			
		}
		
		public int open()
		{
			times.add(new Long(System.currentTimeMillis()));
			Long lT = (Long)times.get(0);
			
			// started is -1 here, so only the time since the first open is shown.
			vec.add(prefix(level, "open " + getLine(true), -1, lT.longValue()));
			// Returns the level before incrementing: the first open returns 0, and passing 0 to
			// close unwinds every level and prints.
			return level++;
		}
		
		public void close(int level)
		{
			// Pops each level deeper than the one given; with level 3 and close(1), levels 2 and 1
			// each add a close line with their own duration.
			while (this.level > level)
			{
				this.level--;
				Long lT = (Long)times.get(0);
				Long l = (Long)times.remove(this.level);
				
				vec.add(prefix(this.level, "close " + getLine(false), l.longValue(), lT.longValue()));
			}
			if (level == 0)
			{
				plot(vec, id);
			}
		}

		private static String prefix(int level, String s, long started, long total)
		{
			// Indents two spaces per level; a negative started or total leaves that figure out.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < level; i++)
			{
				sb.append("  ");
			}
			sb.append(s);
			if (started >= 0)
			{
				sb.append(" " + (System.currentTimeMillis() - started) + "ms");
			}
			if (total >= 0)
			{
				sb.append(" (" + (System.currentTimeMillis() - total) + "ms)");
			}
			return sb.toString();
		}

		private static void plot(Vector vec, long id)
		{
			System.out.println("- TRACE #" + id + " -");
			for (int i = 0; i < vec.size(); i++)
			{
				System.out.println("" + vec.elementAt(i));
			}
		}
		
	}

	//simple sequencer starts from 1
	private static long operationId = 1;
	
	//Session Handle -> RavaHashtable(Long:Trace)
	private static RavaHashtable htTrace;
	
	//Synchronizes
	private static Semaphore semTrace;

	/**
	 * Set to true if you want to see traces
	 */
	public static boolean TRACE = false;
	
	/**
	 * Opens operation and returns ID for the trace
	 *
	 */
	public static int openOperation(SessionHandle sh)
	{
		if (!TRACE)
		{
			// -1 makes closeOperation skip its work, because it requires level >= 0.
			return -1;
		}
		else
		{
			return openOperationSync(sh);
		}
	}
	
	private static synchronized int openOperationSync(SessionHandle sh)
	{
		try
		{
			if (semTrace == null)
			{
				semTrace = new Semaphore("SessionTrace");
			}
			semTrace.P();
			if (htTrace == null)
			{
				htTrace = new RavaHashtable("User traces", 60);
				htTrace.runTicker(10);
			}
			if (sh != null)
			{
				//get
				RavaHashtable rht = (RavaHashtable)htTrace.get(sh);
				if (rht == null)
				{
					rht = new RavaHashtable("User trace info", 60);
					rht.runTicker(10);
					htTrace.put(sh, rht);
				}
				Trace t;
				// operationId starts at -1, so a handle gets a new id and Trace only once; later
				// opens reuse that Trace.
				if (sh.operationId <= 0)
				{
					sh.operationId = operationId++;
					t = new Trace(sh.operationId);
					rht.put(new Long(sh.operationId), t);
				}
				else
				{
					t = (Trace)rht.get(new Long(sh.operationId));
				}
				int ret = t.open();
				semTrace.V();
				return ret;
			}
			semTrace.V();
			return -1;
		}
		catch (Exception e)
		{
			semTrace.V();
			return -1;
		}
	}

	/**
	 * Closes operation and appends time stats
	 *
	 */
	public static void closeOperation(SessionHandle sh, int level)
	{
		if (TRACE && (level >= 0))
		{
			try
			{
				semTrace.P();
				if (htTrace != null)
				{
					RavaHashtable rht = (RavaHashtable)htTrace.get(sh);
					if (rht != null)
					{
						Trace t = (Trace)rht.get(new Long(sh.operationId));
						if (t != null)
						{
							t.close(level);
						}
					}
				}
				semTrace.V();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				semTrace.V();
			}
		}
	}

	
}
