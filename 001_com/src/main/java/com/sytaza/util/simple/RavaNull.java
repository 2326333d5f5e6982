/*
 * Marker object equal to any RavaNull, or to any object whose text matches the marker string
 * ignoring case.
 */
package com.sytaza.util.simple;

public class RavaNull
{
	public boolean equals(Object o)
	{
		return o != null && (RavaNull.class.isAssignableFrom(o.getClass()) ||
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
		return "___N__U__L__L___";
	}
}
