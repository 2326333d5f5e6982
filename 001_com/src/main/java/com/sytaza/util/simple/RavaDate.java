/*
 * Holds a date with an optional time of day as six separate int fields, with the month stored
 * 1-based. Every input goes through setDate(Date) into setCalendar and set, which copy the fields
 * and zero the time parts when hasTime is false. getCalendar rebuilds a Calendar from the fields
 * on every read. Because setCalendar reads hasTime, constructors that take a flag set it before
 * converting.
 */
package com.sytaza.util.simple;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import solrivex.util.DateTools;

public class RavaDate implements Serializable
{

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	private boolean hasTime;
	
	
	public RavaDate()
	{
		this(false);
	}
	
	public RavaDate(boolean hasTime)
	{
		this.hasTime = hasTime;
		Calendar c = Calendar.getInstance();
		setCalendar(c);
	}
	
	public RavaDate(int year, int month, int day)
	{
		set(year, month, day, 0, 0, 0);
	}

	/**
	 * hasTime keeps its default of false here, so the time of day in l is dropped.
	 */
	public RavaDate(long l)
	{
		setDate(new Date(l));
	}

	public RavaDate(long l, boolean hasTime)
	{
		this.hasTime = hasTime;
		setDate(new Date(l));
	}
	
	public RavaDate(Date date, boolean hasTime)
	{
		this.hasTime = hasTime;
		setDate(date);
	}
	

	public RavaDate(Date date)
	{
		setDate(date);
	}

	public RavaDate(Calendar cal)
	{
		setCalendar(cal);
	}

	public RavaDate(String s, boolean fuzzy) throws ParseException
	{
		setDate(s, fuzzy);
	}

	public RavaDate(String s) throws ParseException
	{
		setDate(s);
	}

	public void setDate(String s) throws ParseException
	{
		setDate(s, false);
	}

	public void setDate(String s, boolean fuzzy) throws ParseException
	{
		// A non-null result from getTime marks the value as carrying a time; otherwise the string
		// is read as a date only through getDate.
		Date time = DateTools.getTime(s);

		if (time != null)
		{
			hasTime = true;
			setDate(time);
		}
		else
		{
			hasTime = false;
			setDate(DateTools.getDate(s, true, fuzzy));
		}
	}

	public RavaDate(String s, String format) throws ParseException
	{
		// hasTime stays false, so setCalendar zeroes any time the format parses.
		Date date = new SimpleDateFormat(format).parse(s);
		setDate(date);
	}

	private void setDate(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		setCalendar(c);
	}

	private void setCalendar(Calendar c)
	{
		// Calendar months run from 0, hence the +1 when storing.
		if (hasTime) set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 
			c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 
			c.get(Calendar.SECOND));
		else set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), 0, 0, 0);
	}

	private void set(int year, int month, int day, int hour, int minute, int second)
	{
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public Date getDate()
	{
		return getCalendar().getTime();
	}

	public Calendar getCalendar()
	{
		Calendar c = Calendar.getInstance();
		// clear zeroes milliseconds and the other fields first, so equal fields give equal
		// instants; month - 1 turns the stored month back into Calendar's form, e.g. 3 becomes 2.
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c;
	}

	public long getTime()
	{
		return getDate().getTime();
	}

	public boolean hasTime()
	{
		return hasTime;
	}

	public void hasTime(boolean b)
	{
		hasTime = b;
	}

	public void setTime(long time)
	{
		setDate(new Date(time));
	}

	public String toString()
	{
		if (hasTime)
			return "" + year + "-" + fill("" + month, 2) + "-" + fill("" + day, 2) + " " + 
				fill("" + hour, 2) + ":" + fill("" + minute, 2) + ":" + fill("" + second, 2);
		return "" + year + "-" + fill("" + month, 2) + "-" + fill("" + day, 2);
	}
	
	// Returns date in format YYYYMMDD_HHMMSS, or YYYY-MM-DD if there is no time
	public String toFileString()
	{
		if (hasTime)
			return "" + year + fill("" + month, 2) + fill("" + day, 2) + "_" + fill("" + hour, 2) + 
				fill("" + minute, 2) + fill("" + second, 2);
		return "" + year + "-" + fill("" + month, 2) + "-" + fill("" + day, 2);
	}

	private String fill(String s, int length)
	{
		if (s == null)
			s = "";
		// Pads on the left only: "7" with length 2 becomes "07", and a longer string comes back
		// unchanged.
		while (s.length() < length)
			s = "0" + s;
		return s;
	}

	// ---------- STATIC METHODS ----------
	/**
	 * Divides a range divided by '-' into its two ends, where an end is
	 * either a yyyy-mm-dd date or a single part such as '*'.
	 * Anything else is returned whole.
	 */
	public static String[] divide(Object date)
	{
		// A null argument is treated as the single part "*".
		String s = date != null ? date.toString() : "*";

		int index = s.indexOf("-");

		if (index >= 0)
		{
			// split drops trailing empty parts, so "x-" yields one part and falls through to the
			// whole-string return, as do three or five parts. "*-yyyy-mm-dd" gives four parts
			// starting with "*" and comes back as "*" and the date.
			String[] sa = s.split("-");
			if (sa.length == 2)
				return new String[]
				{ sa[0], sa[1] };
			else if (sa.length == 4)
			{
				if (sa[0].equals("*"))
					return new String[]
					{ sa[0], sa[1] + "-" + sa[2] + "-" + sa[3] };
				else
					return new String[]
					{ sa[0] + "-" + sa[1] + "-" + sa[2], sa[3] };
			} else if (sa.length == 6)
				return new String[]
				{ sa[0] + "-" + sa[1] + "-" + sa[2], sa[3] + "-" + sa[4] + "-" + sa[5] };
		}

		return new String[]
		{ s };
	}
	
	public static RavaDate parseDate(String s) throws ParseException
	{
		return new RavaDate(s);
	}
	
	public static RavaDate parseDateNull(String s)
	{
		// Any exception from parsing turns into a null result.
		try
		{
			return new RavaDate(s);
		} 
		catch (Exception e)
		{
			return null;
		}
	}
	
	public int compareTo(RavaDate rd2)
	{
		// A null argument sorts below any date, giving 1; otherwise the instants rebuilt by
		// getDate are compared.
		if(rd2 == null)
			return 1;
		return getDate().compareTo(rd2.getDate());
	}

}
