/*
 * Evaluates formula entries in a RavaRavaDataData tree. For each entry the Provider is asked for a
 * formula by the data's name; if one exists, it is parsed into RavaMathData or RavaIntMathData
 * parts, stored back under that name and compared with the old value. The public execute runs a
 * pass over the data and then over its link, both with the original as formula source, and only
 * the link pass sets the "updated" attribute. Entry keys that once threw go into a static
 * blacklist shared by every instance and are skipped from then on.
 */
package com.sytaza.util.algorithms;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntMathData;
import com.sytaza.util.RavaMathData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.text.StringTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class RavaDataExecutor
{
	private Provider provider;
	private static Vector blackList = new Vector();
	
	
	public RavaDataExecutor(Provider p)
	{
		provider = p;
	}
	
	
	public interface Provider
	{
		String getFunction(String name);
	}
	
	
	public boolean execute(RavaRavaDataData rrdd) throws Exception
	{
		// The first pass's change flag is discarded; only the link pass decides the result.
		execute(rrdd, rrdd, false);
		boolean ret;
		ret = execute(rrdd.getLink(), rrdd, true);
		return ret;
	}
	
	
	private boolean execute(RavaRavaDataData rrdd, RavaRavaDataData source, boolean isLink) throws Exception
	{
		boolean changes = false;
		
		if (rrdd != null)
		{
			Iterator iter = rrdd.keys();
			String name;
			RavaData data;
			String function;
			RavaData dataMath;
			String nameX;
			
			while (iter.hasNext())
			{
				name = (String)iter.next();
				
				if (blackList.contains(name)) continue;
				
				try
				{
					data = rrdd.get(name);
					nameX = data.getName();
					
					if (RavaRavaDataData.class.isAssignableFrom(data.getClass()))
					{
						// Nested data recurses through the public execute, so it runs both passes
						// with itself as source.
						changes |= execute((RavaRavaDataData)data);
					}
					else
					{
						function = provider.getFunction(nameX);
						
						if (function != null)
						{
							dataMath = parseFunction(function, source);
							dataMath.setName(nameX);
							rrdd.add(dataMath);
							
							// Only results that differ from the stored data by equals count as
							// changes.
							if (!dataMath.equals(data)) changes = true;
						}
						
					}
				}
				catch (Exception e)
				{
					// Any failure, including a null Provider or a formula that yields no part,
					// blacklists this key for as long as the class stays loaded.
					blackList.add(name);
					log("can't parse " + name);
				}
			}
		
			if (changes && source != null && isLink) source.setAttribute("updated", "" + changes);
		}
		
		return changes;
	}


	private RavaData parseFunction(String function, RavaRavaDataData source) throws Exception
	{
		// Drops the first character, the "=" in main's examples.
		function = function.substring(1);
		
		RavaData lastPart = null;
		
		HashMap subOperators = null;

		int x = 0;
		int i = 0;
		
		// resolve the innermost bracket first, replacing it with a "#n" placeholder
		while ((i = function.lastIndexOf("(")) > 0)
		{
			if (lastPart != null)
			{
				// The first part gets null; later parts share this one growing map, keyed by "#n",
				// to resolve placeholder arguments.
				if (subOperators == null) subOperators = new HashMap();
				subOperators.put(lastPart.getName(), lastPart);
			}
			
			// Trace: "SUM(100;MUL(2;4))" finds MUL's bracket, replaces "MUL(2;4)" with "#0" and
			// parses args 2 and 4. The next round parses "SUM(100;#0)" as "#1" with #0 in
			// subOperators, and with no "(" left, #1 is returned. A "(" at index 0 also stops the
			// loop, and a formula with no bracket returns null.
			int closer = function.indexOf(")", i);
			int iMin = i;
			
			while(iMin > 0 && Character.isJavaLetter(function.charAt(iMin - 1))) iMin--;
			
			// The walk back over letters makes func include the operator name, e.g. "MUL(2;4)".
			String func = function.substring(iMin, closer+1);
			function = StringTools.replaceAll(function, func, "#" + x);
			String[] args = func.substring(i - iMin +1, func.length()-1).split(";");
			
			lastPart = parsePart("#" + x, func, subOperators, source, args);
			x++;
		}
		
		
		
		return lastPart;
	}
	

	
	private RavaData parsePart(String name, String part, HashMap subOperators, RavaRavaDataData source, String[] args) throws Exception
	{
		RavaData ret = null;
		
		// RavaMathData is tried before RavaIntMathData; if neither accepts the part, null is
		// returned.
		if (RavaMathData.isOperator(part))
		{
			ret = new RavaMathData(name, part, args);
			((RavaMathData)ret).setSubOperators(subOperators);
			((RavaMathData)ret).setSource(source);
		}
		else if (RavaIntMathData.isOperator(part))
		{
			ret = new RavaIntMathData(name, part, args);
			((RavaIntMathData)ret).setSubOperators(subOperators);
			((RavaIntMathData)ret).setSource(source);
		}
		
		return ret;
	}

	
	
	
	
	
	public static void main(String[] args)
	{
		RavaDataExecutor rde = new RavaDataExecutor(null);
		
		// Two sample formulas run when no arguments are given; parseFunction is called directly,
		// so the null Provider is never used.
		if (args.length == 0) args = new String[] {"=SUM(100;MUL(2;4))", "=SUM(MUL(100;10);DIV(6;2))"};
		
		try
		{
			for (int x = 0; x < args.length; x++)
			{
				log("function: " + args[x]); 
				RavaData rd = rde.parseFunction(args[x], null);
				log("result: " + rd);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	private static void log(String s)
	{
		System.out.println("[RavaDataExecutor]: " + s);
	}
}
