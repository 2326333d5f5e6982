package com.sytaza.util.json;

import java.util.ArrayList;

public class ParseJson
{
	/**
	 * Parses an input JSON array.  Splits based on commas outside of 
	 * quotes; quotes are dropped, "[" starts a new element and "]" ends 
	 * one.  If no element was split off, the whole remaining text is 
	 * returned as the only element.
	 * @param j
	 * @return
	 */
	public static String[] parseArray(String j)
	{
		// Nesting is not tracked, and "[" throws away anything collected so far. For example,
		// [a,"b,c"] gives {"a", "b,c"}.
		ArrayList<String> v = new ArrayList<String>();
		StringBuffer tmp = new StringBuffer();
		// am I between quotes?
		boolean inWord = false;
		for (int i = 0; i < j.length(); i++)
		{
			char c = j.charAt(i);
			if (c == '[')
			{
				tmp = new StringBuffer();
			}
			else if (c == '\"') 
				inWord = !inWord;
			else if (!inWord && c == ',')
			{
				// we're done with the word; time for a new one:
				v.add(tmp.toString());
				tmp = new StringBuffer();
			}
			else if (!inWord && c == ']') 
			{
				// Adds the element but keeps collecting into the same buffer.
				v.add(tmp.toString());
			}
			else if (c == '\\')
			{
				// the following character is kept as it is; a "\" at the end is dropped
				i++;
				if (i < j.length())
					tmp.append(j.charAt(i)); 
			}
			else
				tmp.append(c);
		}
		String[] ret = new String[v.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = v.get(i);
		// With no comma or "]", the whole text with quotes removed is the only element, so
		// "\"abc\"" gives {"abc"}. An empty j gives an empty array.
		if (tmp != null && v.size() == 0 && j != null && j.length() > 0)
			ret = new String[] { "" + tmp };
		else if (tmp == null && v.size() == 0 && j != null && j.length() > 0)
			ret = new String[] { j };
		return ret;
	}
}
