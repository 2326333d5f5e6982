/*
 * Static int-array helpers for conversion from Vector and ArrayList, joining, membership,
 * comma-list parsing and formatting, most-frequent value, sequences, maxima and lenient int
 * parsing. Each method stands alone. Several map null input to null, 0, false or an empty array
 * instead of throwing.
 */
package com.sytaza.util.algorithms;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IntegerArrayTools
{
    public static int[] vectorToIntArray(Vector v)
    {
        if(v==null)return null;
        int[] ret = new int[v.size()];
        for(int x=0;x<v.size();x++){
            try{
                // A non-Integer element fails the cast and a null one fails unboxing; either is
                // caught, printed and stored as -1, which cannot be told apart from a real -1.
                ret[x] = (Integer)v.get(x);
            } catch(Exception e){
                e.printStackTrace();
                ret[x] = -1;
            }
        }
        return ret;
    }
    
    public static int[] ArrayListToIntArray(ArrayList<Integer> v)
    {
        if(v==null)return null;
        int[] ret = new int[v.size()];
        for(int x=0;x<v.size();x++){
            try{
                // Here only a null element triggers the same -1 fallback.
                ret[x] = v.get(x).intValue();
            } catch(Exception e){
                e.printStackTrace();
                ret[x] = -1;
            }
        }
        return ret;
    }
    
    public static int[] catenate(int[] ia1, int[] ia2)
    {
    	// Null counts as empty, e.g. {1,2} joined with null gives a new {1,2}.
    	if (ia1 == null) ia1 = new int[0];
    	if (ia2 == null) ia2 = new int[0];
    	
    	int[] ret = new int[ia1.length + ia2.length];
    	System.arraycopy(ia1, 0, ret, 0, ia1.length);
    	System.arraycopy(ia2, 0, ret, ia1.length, ia2.length);
    	
    	return ret;
    }
    
    
    public static boolean contains(int ia[], int i)
    {
        if(ia!=null){
            for(int x=0;x<ia.length;x++)if (ia[x]==i) return true;
        }
        return false;
    }
    
    
    public static int[] stringListToArray(String s)
    {
    	// Parses "1,2,3" to {1,2,3}; spaces, an empty string or non-numbers make parseInt throw
    	// NumberFormatException, which is not caught.
    	String[] sa = s.split(",");
    	int[] ia = new int[sa.length];
    	for (int i = 0; i < ia.length; i++){
    		ia[i] = Integer.parseInt(sa[i]);
    	}
    	
    	return ia;
    }


	public static String arrayToStringList(int[] ia)
	{
		if (ia == null) return null;
		
		String ret = "";
		
		for (int i = 0; i < ia.length; i++)
		{
			// The comma goes only before entries after the first: {1,2,3} gives "1,2,3", and an
			// empty array gives an empty string.
			ret += (i > 0 ? "," : "") + ia[i];
		}
		
		return ret;
	}



	public static int maxCount(int[] a)
	{
		if (a == null) return 0;
		// An empty array skips both loops and returns 0.
		if (a.length == 1) return a[0];
		
		Hashtable ht = new Hashtable();
		
		for (int x = 0; x < a.length; x++)
		{
			// Counts are keyed by each value's decimal string.
			if (ht.containsKey("" + a[x]))
			{
				int i = (Integer)ht.get("" + a[x]);
				ht.put("" + a[x], new Integer(i + 1));
			}
			else
			{
				ht.put("" + a[x], new Integer(1));
			}
		}
		
		Enumeration en = ht.keys();
		int i;
		int maxCount = 0;
		Object key;
		int ret = 0;
		
		while(en.hasMoreElements())
		{
			key = en.nextElement();
			i = (Integer)ht.get(key);
			
			// Strict > keeps whichever key is enumerated first among equal counts, and Hashtable
			// order is unspecified; {3,5,3} counts 3 twice and returns 3, the value, not the
			// count.
			if (i > maxCount)
			{
				maxCount = i;
				ret = Integer.parseInt("" + key);
			}
		}
		
		return ret;
		
	}
    
    
	public static int[] getFilledIntArry(int length)
	{
		return getFilledIntArry(length, 0);
	}
	
	
	public static int[] getFilledIntArry(int length, int offset)
	{
		int[] ret = new int[length];
		
		for (int x = 0; x < length; x++)
		{
			// getFilledIntArry(3, 5) gives {5,6,7}; the one-argument form starts at 0.
			ret[x] = offset + x;
		}
		
		return ret;
	}
	
	
	public static int max(int[] ints)
	{
		// Null or empty input yields 0, indistinguishable from a real maximum of 0.
		if (ints == null || ints.length < 1) return 0;
		
		int ret = Integer.MIN_VALUE;
		
		for (int i : ints) ret = i > ret ? i : ret;
		
		return ret;
	}
	
	
	public static int max(int in, int... ints)
	{
		int max = in;
		
		for (int i : ints)
		{
			max = i > max ? i : max;
		}
		
		return max;
	}
	
	
	/**
	 * Tries to parse int value from Object 
	 * @param o Any object with (mostly) toString() numeric/readable value (or Integer)
	 * @param def Default value for returned int if cast is not possible
	 * @return Parsed int value or default
	 */
	static public int getInt(Object o, int def)
	{
		int ret = def;
		
		if (o != null)
		{
			// An Integer is unboxed directly; anything else goes through toString, so a Long 7
			// yields 7, but "4.2" fails parsing and keeps def.
			if (Integer.class.isAssignableFrom(o.getClass()))
			{
				ret = ((Integer)o).intValue();
			}
			else
			{
				try
				{
					ret = Integer.parseInt(o.toString());
				}
				catch (Exception e){}
			}
		}
		
		return ret;
	}
}
