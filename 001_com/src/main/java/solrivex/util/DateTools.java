/*
 * Parses single dates and date ranges written in several layouts, and formats dates, through
 * shared static SynchronizedDateFormat instances. getDates splits a range string into two parts
 * and passes each to getDate. getDate tries bracketed relative or epoch values, then optional
 * fuzzy forms, then fixed patterns in order, and keeps the first that parses. Results outside the
 * d1950 to d2100 bounds are only logged, not rejected. Static fields initialise in text order, so
 * the formats exist before the static block calls getTime.
 */
package solrivex.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTools
{

	private static SynchronizedDateFormat fISOtime = new SynchronizedDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SynchronizedDateFormat fISO = new SynchronizedDateFormat("yyyy-MM-dd");
	private static SynchronizedDateFormat fMDY = new SynchronizedDateFormat("MM\\/dd\\/yyyy");
	private static SynchronizedDateFormat fMDY2 = new SynchronizedDateFormat("MM\\\\/dd\\\\/yyyy");
	private static SynchronizedDateFormat fDMY0 = new SynchronizedDateFormat("d.M.yyyy");
	private static SynchronizedDateFormat fDM = new SynchronizedDateFormat("d.M");
	private static SynchronizedDateFormat fMD = new SynchronizedDateFormat("M/d");
	private static SynchronizedDateFormat fDMY = new SynchronizedDateFormat("dd/MM/yyyy");
	private static SynchronizedDateFormat fDMY2 = new SynchronizedDateFormat("dd\\/MM\\/yyyy");
	private static SynchronizedDateFormat fY = new SynchronizedDateFormat("yyyy");
	private static SynchronizedDateFormat fD = new SynchronizedDateFormat("dd");

	/**
	 * Millisecond bounds used only for logging suspicious results.
	 */
	private static long d2100;
	private static long d1950;

	static
	{
		try
		{
			d2100 = getTime("2100-01-01 00:00:00").getTime();
			d1950 = getTime("1950-01-01 00:00:00").getTime();
		}
		catch (Exception e)
		{
			// If getTime returns null here, the resulting exception is caught and both bounds stay
			// 0.
			e.printStackTrace();
		}
	}

	/**
	 * A null end means an open range and prints as "*".
	 */
	public static class DateArray
	{
		public Date d1;
		public Date d2;

		public DateArray(Date d1, Date d2)
		{
			this.d1 = d1;
			this.d2 = d2;
		}

		@Override
		public String toString()
		{
			return ((d1 != null) ? fISO.format(d1) : "*") + "-" + ((d2 != null) ? fISO.format(d2) : "*");
		}
	}


	public static DateArray getDates(String s) throws ParseException
	{
		String s1 = null;
		String s2 = null;

		s = s.trim();

		int index = s.indexOf("[");
		int index2 = s.lastIndexOf("]");
		int index3 = s.indexOf("*");

		if (index == 0)
		{ // something like [...] > 
			// Example: "[-3d]>[2d]" gives s1 "[-3d]", then one separator character is skipped,
			// giving s2 "[2d]".
			s1 = s.substring(0, s.indexOf("]") + 1);

			if (s.length() > s1.length() + 1)
			{
				s2 = s.substring(s1.length() + 1);
			}
		}
		else if (index2 == s.length() - 1)
		{ // something like > [..] 
			// One separator character before the last "[" is assumed. Example: "2001-08-12-[1d]"
			// gives "2001-08-12" and "[1d]".
			s1 = s.substring(0, s.lastIndexOf("[") - 1);

			if (s.length() > s1.length() + 1)
			{
				s2 = s.substring(s1.length() + 1);
			}
		}
		else if (index3 == 0)
		{ // *-31 August 2014
			s1 = null;

			// The "*" and one separator are skipped. s1 stays null, so the start is open.
			if (s.length() > 2)
			{
				s2 = s.substring(2);
			}
		}
		else if (index3 > 0)
		{ // 2012-31 August *
			// The character just before "*" is treated as a separator and dropped, and the end
			// stays open.
			s1 = s.substring(0, index3 - 1);
			s2 = null;
		}
		else
		{
			// Strings of five characters or fewer leave both ends null.
			if (s.length() > 5)
			{
				String[] sa = s.split("-");
				// Example: "2001-08-12-2001-09-01" splits into six parts, giving two ISO dates.
				// Three parts make a one-day range.
				if (sa.length == 6)
				{
					// two ISO dates
					s1 = sa[0] + "-" + sa[1] + "-" + sa[2];
					s2 = sa[3] + "-" + sa[4] + "-" + sa[5];
				}
				else if (sa.length == 3)
				{
					// single ISO date, e.g. 2001-08-12
					s1 = sa[0] + "-" + sa[1] + "-" + sa[2];
					s2 = sa[0] + "-" + sa[1] + "-" + sa[2];
				}
				else
				{
					// Halves around the middle character. Example: "1.1.2001/2.2.2001" has length
					// 17, giving "1.1.2001" and "2.2.2001".
					s1 = s.substring(0, s.length() / 2);
					s2 = s.substring(s.length() / 2 + 1);
				}
			}
		}

		// Both halves are parsed with old=true, so month-first slash layouts take precedence.
		return new DateArray(getDate(s1, true), getDate(s2, true));
	}


	public static Date getDate(String s, boolean old) throws ParseException
	{
		return getDate(s, old, false);
	}

	public static Date getDate(String s, boolean old, boolean fuzzy) throws ParseException
	{
		if (s == null) return null;

		s = s.trim();

		if (s.length() > 0 && s.charAt(0) == '[')
		{
			// The bracket content goes to parse as a relative offset or epoch milliseconds,
			// bypassing every pattern below.
			String sInner = s.substring(1, s.length() - 1);
			return parse(sInner);
		}

		Date ret = null;

		// fuzzy tests
		// 2010
		// 10.01

		if (fuzzy)
		{
			if (s.length() == 4 && ret == null)
			{
				try
				{
					int i = Integer.parseInt(s);
					Calendar cal = new GregorianCalendar();
					// Only the year changes, so the month, day and time stay those of now.
					cal.set(Calendar.YEAR, i); // lower bound
					ret = cal.getTime();
				}
				catch (Exception e)
				{
				}
			}

			if (s.length() <= 2 && ret == null)
			{
				try
				{
					int i = Integer.parseInt(s);
					Calendar cal = new GregorianCalendar();
					// Example: "10" sets week 11 of the current year and keeps today's weekday and
					// time.
					cal.set(Calendar.WEEK_OF_YEAR, i + 1);
					ret = cal.getTime();
				}
				catch (Exception e)
				{
				}
			}

			boolean fixY = false;

			if (ret == null)
			{
				try
				{
					ret = fDM.parse(s);
					fixY = true;
				}
				catch (Exception e)
				{
				}
			}

			if (ret == null)
			{
				try
				{
					ret = fMD.parse(s);
					fixY = true;
				}
				catch (Exception e)
				{
				}
			}

			// These layouts have no year field, so the current year is put in.
			if (ret != null && fixY)
			{
				Calendar cal = new GregorianCalendar();
				cal.setTime(ret);

				Calendar calNow = new GregorianCalendar();
				cal.set(Calendar.YEAR, calNow.get(Calendar.YEAR));

				ret = cal.getTime();
			}
		}
		//
		// end fuzzy tests

		if (old)
		{

			if (ret == null)
			{
				try
				{
					// The apostrophe replacement applies to this attempt only. Later patterns see
					// the original text.
					ret = fMDY2.parse(s.replace('\'', '\\'));
				}
				catch (Exception e)
				{
				}
			}

			if (ret == null)
			{
				try
				{
					ret = fMDY.parse(s);
				}
				catch (Exception e)
				{
				}
			}
		}

		// Order matters: when old is true, the month-first patterns above run first and win for
		// ambiguous input.
		if (ret == null)
		{
			try
			{
				ret = fDMY2.parse(s);
			}
			catch (Exception e)
			{
			}
		}

		if (ret == null)
		{
			try
			{
				ret = fDMY.parse(s);
			}
			catch (Exception e)
			{
			}
		}

		if (ret == null)
		{
			try
			{
				ret = fDMY0.parse(s);
			}
			catch (Exception e){}
		}

		if (ret == null)
		{
			try
			{
				ret = fISO.parse(s);
			}
			catch (Exception e)
			{
			}
		}

		// In fuzzy mode, an unparseable non-null string yields the current time instead of null.
		if (fuzzy && ret == null)
		{
			ret = new Date(); // fall back to today
		}

		if (ret != null)
		{
			long dRet = ret.getTime();

			if (dRet > d2100 || dRet < d1950)
			{
				Log.log("[DateTools]", 10, "possibly bad date format " + s + " -> " + ret);

				if (dRet < d1950) Log.log("[DateTools]", 10, "date " + dRet + " < " + d1950);
				if (dRet > d2100) Log.log("[DateTools]", 10, "date " + dRet + " > " + d2100);
			}
		}

		return ret;
	}

	/**
	 * Returns null instead of throwing when the text does not match.
	 */
	public static Date getTime(String s)
	{
		Date ret = null;
		if (ret == null)
		{
			try
			{
				ret = fISOtime.parse(s);
			}
			catch (Exception e)
			{
			}
		}
		return ret;
	}

	public static String toISO(long time) throws Exception
	{
		return fISOtime.format(new Date(time));
	}

	public static String getString(DateArray d) throws Exception
	{
		return "" + d;
	}

	private static Date parse(String s) throws ParseException
	{
		return parse(s, new Date(System.currentTimeMillis()));
	}

	// relative offsets like "3d", "-2m", "1y"; otherwise milliseconds since epoch
	private static Date parse(String s, Date baseTime) throws ParseException
	{
		int col = 0;

		// Later checks override earlier ones, so "y" beats "m", which beats "d". A unit letter at
		// index 0 is not recognised.
		if (s.indexOf("d") > 0) col = Calendar.DAY_OF_MONTH;
		if (s.indexOf("m") > 0) col = Calendar.MONTH;
		if (s.indexOf("y") > 0) col = Calendar.YEAR;

		if (col != 0)
		{
			// The last character is taken as the unit. Example: "-2m" moves two months back from
			// baseTime.
			int offset = Integer.parseInt(s.substring(0, s.length() - 1));
			Calendar cal = new GregorianCalendar();
			cal.setTime(baseTime);
			cal.add(col, offset);
			return cal.getTime();
		}
		else
		{
			// Text without a unit is read as milliseconds since the epoch. Non-numeric text throws
			// NumberFormatException rather than ParseException.
			return new Date(Long.parseLong(s));
		}
	}


	//Get Current time with Specific Timezone
	//parameters 1.) dateFormat 2.) TimeZone
	public static String getDateWithTimezone(String dateFormat, TimeZone timeZone)
	{
		//Default DateFormat, and UTC in case no timezone is passed
		if (dateFormat == null) dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";
		if (timeZone == null) timeZone = TimeZone.getTimeZone("UTC");

		//Getting current date time
		Date date = new Date();

		//Creating required date format
		DateFormat requiredFormat = new SimpleDateFormat(dateFormat);

		//Setting timezone to date format
		requiredFormat.setTimeZone(timeZone);

		//Get dateformat with timezone
		return requiredFormat.format(date).toUpperCase();
	}
}
