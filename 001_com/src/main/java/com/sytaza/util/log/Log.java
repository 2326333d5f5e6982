/*
 * Writes log lines to standard output and keeps named Log instances that buffer their own entries.
 * The static log method prints one timestamped line at once, but only while debug is true. An
 * instance stores each message as a numbered LogEntry in a Vector. It prints them all when dumpLog
 * runs, or when the shared hashtable calls removed on it as its listener.
 */
package com.sytaza.util.log;

import com.sytaza.util.RavaHashtable;
import com.sytaza.util.RavaHashtableListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class Log implements RavaHashtableListener
{
  /**
   * Holds the Log instances keyed by log path name. getLog creates and stores a Log the first time
   * a name is looked up.
   */
  private static RavaHashtable logs = new RavaHashtable("Log", 600);

  static {
    logs.runTicker(60);
  }
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  private static Log getLog(LogPath key)
  {
    // A null key maps to the name "null", so every caller with a null key shares one Log.
    String name = key != null ? key.getLogPathName() : "null";
    Log log = (Log)logs.get(name);
    if (log == null) {
      log = new Log(name);
      logs.put(name, log);
    }
    return log;
  }

  public static String getPrefix(LogPath key)
  {
    return "";
  }

  public static void setPrefix(LogPath key, String prefix)
  {
  }

  public static void log(LogPath key, String message)
  {
    // Prints nothing unless debug is set. Passing -1 as the number makes getString leave out the
    // "#n" part.
    if(!debug)
        return;
    String prefix = key != null ? key.getLogPathPrefix() : "";
    LogEntry.log(prefix, message, -1);
  }

  public static void dump(LogPath key)
  {
  }

  public static String formatTime(long ms)
  {
    // Formats as year-month-day hours:minutes:seconds in the JVM's default time zone.
    return dateFormat.format(new Date(ms));
  }

  private String prefix;
  private Vector v = new Vector();
  private String name;

  private Log(String name)
  {
    this.name = name;
    prefix = "";
  }

  public String getPrefix()
  {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void poked() {
  }

  public void removed()
  {
    // Called through RavaHashtableListener when the hashtable drops this Log, so the buffered
    // entries are printed before the Log is lost.
    System.out.println("Log Removed");
    dumpLog();
  }

  public void log(String message)
  {
    // touch the entry so the hashtable keeps it alive
    logs.get(name);
    // The entry number is the Vector size before the add, so entries are numbered 0, 1, 2 in
    // order.
    v.add(new LogEntry(prefix, message, v.size()));
  }

  public String toString()
  {
    // Joins the entries with newlines and adds none at the end. An empty log gives "".
    String ret = "";
    for(int i=0; i<v.size(); i++) {
      if(i>0)
        ret += "\n";
      ret += v.elementAt(i).toString();
    }
    return ret;
  }

  public String open()
  {
    String key = "xxxxx";
    log("log '" + key + "' opened.");
    return key;
  }

  public void dumpLog()
  {
    dumpLog(null);
  }

  public void dumpLog(String key)
  {
    System.out.println("" + toString());
  }

  private static class LogEntry
  {
    long time;
    String message;
    String prefix;
    int number;

    private static void log(String prefix, String message, int number) {
      System.out.println(getString(prefix, message, number, System.currentTimeMillis()));
    }

    private LogEntry(String prefix, String message, int number)
    {
      this.message = message;
      this.prefix = prefix;
      this.number = number;
      this.time = System.currentTimeMillis();
    }

    public String toString()
    {
      return getString(prefix, message, number, time);
    }

    public static String getString(String prefix, String message, int number, long time) {
      // The prefix touches the time with no space between them. Prefix "A", number 3 and message
      // "m" give "A<time> #3 m".
      return prefix + Log.formatTime(time) +
              (number>=0?" #"+number:"") +
              " " + message;
    }
  }

  private static boolean debug = false;
}
