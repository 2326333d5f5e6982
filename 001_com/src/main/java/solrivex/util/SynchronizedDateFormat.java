/*
 * Wraps one SimpleDateFormat so that parse and format calls from several threads take turns on
 * this object's lock instead of sharing the formatter at once.
 */
package solrivex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Synchronizovany obal nad SimpleDateFormat, ktery sam neni thread-safe.
 */
public class SynchronizedDateFormat {

	SimpleDateFormat sdf;
	
	public SynchronizedDateFormat(String format) {
		sdf = new SimpleDateFormat(format);		
	}
	
	/**
	 * Throws ParseException when the start of s does not match the pattern.
	 */
	public synchronized Date parse(String s) throws ParseException {
		return sdf.parse(s);
	}
	
	public synchronized String format(Date d) {
		return sdf.format(d);	
	}
}
