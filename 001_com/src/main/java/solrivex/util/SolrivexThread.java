/*
 * Daemon Thread subclass that records its creation time, how many loops it has made and when the
 * last one started, and a ring of its ten most recent status strings. Threads built with
 * mustStayAlive are kept in a static list that getDebug reports, one line each, through
 * toRTString.
 */
package solrivex.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class SolrivexThread extends Thread {

	private static long createCounter = 0;
	private static Vector threads = new Vector();

	public static String getDebug() {
		String ret = "Already created " + createCounter + " threads";
		for (int i = 0; i < threads.size(); i++) {
			SolrivexThread rt = (SolrivexThread) threads.get(i);
			ret += "\nthread #" + i + " " + rt.toRTString();
		}

		return ret;
	}

	private String tname;

	public SolrivexThread() {
		this("unknown", true);
	}

	public SolrivexThread(String name) {
		this(name, true);
	}

	public SolrivexThread(String name, boolean mustStayAlive) {
		super("SolrivexThread - " + name);
		tname = name;
		if (mustStayAlive)
			threads.add(this);
		// Every constructed thread is counted, whether or not it is listed.
		createCounter++;
		created = System.currentTimeMillis();
		// As daemons, these threads do not keep the JVM running; setting this in the constructor
		// comes before any start call.
		setDaemon(true);
	}

	private long lastRun = 0;

	private long created = 0;

	private long loops = 0;

	private SimpleDateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSSS");

	private SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss.SSSS");

	public String toRTString() {
		String ret = "";
		ret += "created " + getTime(df, created);
		ret += " last=" + getTime(tf, lastRun) + "/" + getTimeSince(lastRun);
		ret += " alive=" + isAlive();
		if (isInterrupted())
			ret += " INTERRUPTED";
		if (isDaemon())
			ret += " DAEMON";
		if (loops != 0)
			ret += " loops=" + loops;
		// Thread's default toString begins "Thread", so only an overridden form is appended.
		String s = toString();
		ret += " " + tname;
		if (s != null && !s.startsWith("Thread"))
			ret += " " + toString();
		ret += getStatus();
		return ret;
	}

	public String getTimeSince(long l) {
		// Zero means the thread has not started a loop yet.
		if (l == 0)
			return "unknown";
		return "" + (System.currentTimeMillis() - l) + "ms";
	}

	public String getTime(DateFormat df, long l) {
		Date d = new Date(l);
		if (l == 0)
			return "unknown";
		return df.format(d);
	}

	/**
	 * Loop bodies call this at each pass, as SolrivexMap's timer thread does, to update the last
	 * run time and loop count.
	 */
	public void loopStart() {
		lastRun = System.currentTimeMillis();
		loops++;
	}

	public long getLastRun() {
		return lastRun;
	}

	/**
	 * Prints the ring oldest first: the slots after statusIndex, then slots 0 through statusIndex.
	 * After 12 statuses the index is 1, so slots 2 to 9 print before 0 and 1.
	 */
	private String getStatus() {
		if (statusIndex < 0)
			return "";
		String ret = "";
		for (int i = statusIndex + 1; i < statuses.length; i++)
			ret += "\n- " + getTime(tf, statusStamps[i]) + " " + statuses[i];
		for (int i = 0; i <= statusIndex && i < statuses.length; i++)
			ret += "\n- " + getTime(tf, statusStamps[i]) + " " + statuses[i];
		return ret;
	}

	private String statuses[] = new String[10];

	private long statusStamps[] = new long[10];

	private int statusIndex = -1;

	/**
	 * After slot 9 the index wraps to 0 and overwrites the oldest entry.
	 */
	public void status(String s) {
		statusIndex++;
		if (statusIndex >= statuses.length)
			statusIndex = 0;
		statuses[statusIndex] = s;
		statusStamps[statusIndex] = System.currentTimeMillis();
	}

	/**
	 * Both log helpers prefix the message with the quoted thread name and differ only in the level
	 * passed to Log.
	 */
	protected void log0(String s) {
		solrivex.util.Log.log(getClass(), 0, "'" + tname + "' " + s);
	}

	protected void log10(String s) {
		solrivex.util.Log.log(getClass(), 10, "'" + tname + "' " + s);
	}

}
