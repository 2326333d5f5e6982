package com.sytaza.util.text;

/**
 * Matches numbers to a range list.
 * 
 * @see StringList.getSize
 * @see StringList.getEntry
 *
 * Samples:
 *	1-1999
 *	5000-
 *	9-
 *  -99
 *  1
 */
public abstract class NumberRange
{
	/**
	 * compares the two ranges textually.
	 */
	public static boolean equals( String range1, String range2 )
	{
		return range1.equals(range2);
	}
	/**
	 * attempts to match the number to range. 
	 */
	public static boolean isIncluded( long number, String range )
	{
		// Entries are numbered from 1. Each is a number or a min-max pair with either end open. An
		// open start means 0, not a negative bound, e.g. -99 matches 0..99 and 5000- matches 5000
		// and above.
		long s = StringList.getSize(range);
		for( int i=1; i<=s; i++ )
		{
			StringList l = new StringList(StringList.getEntry(i,range),'-');
			if( l.size() < 1 || l.size() > 2 )
			{
				// One malformed entry fails the whole list, even if a later entry would match.
				return false;
			}

			long min = Long.MAX_VALUE;
			long max = 0L;
			try
			{
				if( l.toString().startsWith("-") )
				{
					min = 0L;
				}
				else
				{
					min = Long.parseLong(l.getEntry(1));
				}
				if( l.toString().endsWith("-") )
				{
					max = Long.MAX_VALUE;
				}
				else
				{
					max = Long.parseLong(l.getEntry(l.size()));
				}
			}
			catch(NumberFormatException e)
			{
				return false;
			}
			if( number >= min && number <= max )
				return true;
		}

		return false;
	}
	/**
	 * attempts to match the number to range
	 */
	public static boolean isIncluded( String range1, String range2 )
	{
		try
		{
			// A range1 that is not a whole number never matches.
			long i = Long.parseLong(range1);
			return isIncluded( i,range2 );
		}
		catch( NumberFormatException e)
		{
			return false;
		}
	}
}
