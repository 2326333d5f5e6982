/*
 * Orders objects by their toString text, ignoring case unless ignoreCase is changed, and puts null
 * before every non-null value.
 */
package com.sytaza.util.text;

import java.util.Comparator;

public class DefaultToStringComparator implements Comparator
{
	private boolean ignoreCase;
	
	/**
	 * default constructor. by default ignoreCase -option is ON
	 *
	 */
	public DefaultToStringComparator()
	{
		ignoreCase = true;
	}
	
	public int compare( Object str1, Object str2 )
    {
		// For example, compare(null, "a") gives -1 and compare("a", null) gives 1.
		if( str1 == null )
		{
			if( str2 == null )
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
		if( str2 == null )
		{
			return 1;
		}
		
		
		if( ignoreCase )
		{
			return str1.toString().compareToIgnoreCase( str2.toString() );
		}
		else
		{
	        return str1.toString().compareTo( str2.toString() );
		}
    }
	
}
