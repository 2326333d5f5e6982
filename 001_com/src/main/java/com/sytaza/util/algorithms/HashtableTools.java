/*
 * Static helpers over legacy Hashtables. Two of them return key enumerations ordered through
 * StringArrayTools.sort, one by each value's toString text and one by the keys' own text, both
 * through the nested array-backed enumeration. The third dumps every entry as tab-separated text.
 */
package com.sytaza.util.algorithms;

import java.util.Enumeration;
import java.util.Hashtable;

public class HashtableTools
{
	public static Enumeration sortedKeysByElements(Hashtable ht)
	{
		String[] elements = new String[ht.size()];
		Object[] keys = new Object[ht.size()];
		Enumeration enume = ht.keys();
		int i = 0;
		
		while(enume.hasMoreElements())
		{
			keys[i] = enume.nextElement();
			// keys[i] and elements[i] stay paired by index, so the sort call receives each key
			// next to its value's text.
			elements[i] = ht.get(keys[i]).toString();
			i++;
		}
		
		StringArrayTools.sort(elements, keys);
		
		return new MyEnumeration(keys);
	}
	
	public static Enumeration sortedKeys(Hashtable ht)
	{
		String[] sa = new String[ht.size()];
		Enumeration enume = ht.keys();
		int i = 0;
		
		while(enume.hasMoreElements())
		{
			sa[i] = enume.nextElement().toString();
			i++;
		}
		
		StringArrayTools.sort(sa);
		
		// Hands out the keys' strings, not the original key objects.
		return new MyEnumeration(sa);
	}
	
	
	public static class MyEnumeration implements Enumeration
	{
		Object[] sa;
		int index;
		
		
		public MyEnumeration(Object[] array)
		{
			sa = array;
			index = 0;
		}
		
		
		public boolean hasMoreElements()
		{
			if (index >= sa.length) return false;
			return true;
		}


		public Object nextElement()
		{
			// Increments before reading, so index-1 is the element returned; once past the end,
			// index is held at length.
			index++;
			if (index > sa.length) index = sa.length;
			return sa[index-1];
		}
	}
	
	
	public static String dumpData(Hashtable h)
	{
		String ret = "";
		Enumeration enume = h.keys();
		Object key;
		
		while(enume.hasMoreElements())
		{
			key = enume.nextElement();
			
			// Writes one line per entry, key TAB value, in the table's enumeration order; an empty
			// table yields an empty string.
			ret += key + "\t" + h.get(key) + "\n";
		}
		
		
		return ret;
	}
}
