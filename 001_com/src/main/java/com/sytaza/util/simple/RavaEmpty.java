/*
 * Marker object equal to any RavaEmpty, or to any object whose text matches the marker string
 * ignoring case.
 */
package com.sytaza.util.simple;

public class RavaEmpty
{
	public boolean equals(Object o)
	{
		return o != null && (RavaEmpty.class.isAssignableFrom(o.getClass()) ||
			o.toString().equalsIgnoreCase(toString()));
	}

	public int hashCode()
	{
		return 0;
	}

	public String toString()
	{
		return stringValue();
	}

	public static String stringValue()
	{
		return "___E__M__P__T__Y___";
	}
}
