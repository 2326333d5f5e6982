/*
 * Console logging with per-name overrides: a message prints when its priority number is at or
 * below the global debugLevel, or when setDebugMode has switched on its source name. Each line
 * starts with a prefix from getPrefix, holding optional epoch millis, a formatted date and a call
 * path built by getPath. Diagnostics also print an object graph with the serialized size of each
 * object.
 */
package solrivex.util;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;

/**
 * Yksinkertaiset log-utilityt
 */
public class Log {
    /**
     * Lowercased names switched on by setDebugMode; these print at any priority.
     */
    private static HashMap <String, Boolean> debugged = new HashMap <String, Boolean> ();
    /**
     * Every name ever passed to shouldDebug, in its original case, used only by the diagnostic
     * printouts.
     */
    private static HashMap <String, Boolean> possible = new HashMap <String, Boolean> ();
    /**
     * Larger priority numbers are less important: at 5, priority 3 prints and 7 does not unless
     * its name is switched on.
     */
    public static int debugLevel = 5;
    public static boolean debugPath = false;
    public static boolean debugDate = true;
    public static boolean debugMillis = true;
    public static boolean debugName = true;
    private static SynchronizedDateFormat dateFormat = new SynchronizedDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Palauttaa true jos näyttää dump muutoin false jos ei näytä.
     * @param priority Integer eli kasvava arvo, pieni arvo on tärkeämpi
     * @param name Mistä luokasta lähtee viesti (tulostetaan luokan nimi)
     *
     */
    public static boolean shouldDebug(int priority, String name) {
        possible.put(name, true);
        name = name.toLowerCase();
        Object found = debugged.get(name);
        if (found != null) {
            return true;
        }
        return priority <= debugLevel;
    }

    public static void resetDebugMode() {
        debugged.clear();
        if (debugLevel>=10) {
            System.out.println("debug mode reset:");
            System.out.println("possible: " + possible);
            System.out.println("debugged: " + debugged);
        }
    }

    /**
     * Name matching ignores case; enabling a name that is already on, or disabling one that is
     * off, changes nothing.
     */
    public static void setDebugMode(String s, boolean b) {
        String name = s.toLowerCase();
        Object existing = debugged.get(name);
        if (existing != null) {
            if (!b) {
                debugged.remove(name);
            }
        }
        else {
            if (b) {
                debugged.put(name, true);
            }
        }
        if (debugLevel>=10) {
            System.out.println("debug mode changed:");
            System.out.println("possible: " + possible);
            System.out.println("debugged: " + debugged);
        }
    }

   /**
    * Tulostaa tason mukaan jos moodi (yleinen) mikä tahansa.
    */
    public static void log(Class c, int priority, String s) {
        // Only the simple class name is used, e.g. "solrivex.util.Log" gives "Log"; a null class
        // gives "".
        String name = "";
        if (c!=null) {
            name =  c.getName();
            int l = name.lastIndexOf(".");
            if (l>=0)
                name = name.substring(l+1);
        }
        log(name, priority, s);
    }
    public static void log(String name, int priority, String s) {
        if (shouldDebug(priority,name)) {
            if (debugName) {
                name = "["+name+"] ";
                System.out.println(getPrefix()+name+s);
            }
            else
                System.out.println(getPrefix()+s);
        }
    }

    /**
     * When the priority is too low to show, the message line is retried at half the priority
     * number, without the stack trace. For example, with debugLevel 5, priority 8 fails, retries
     * at 4 and prints the line only; priority 12 drops to 6 and prints nothing.
     */
    public static void e(String name, int priority, String s, Exception e) {
        if (shouldDebug(priority,name)) {
            log(name, priority, s + (e != null ? ": "+e.getMessage() : ""));
            if (e != null)
                e.printStackTrace();
        }
        else {
            log(name, priority/2, s + (e != null ? ": "+e.getMessage() : ""));
        }
    }

    /**
     * With forceStackTrace the trace goes to standard output as one block after the message,
     * instead of to standard error; a null exception there prints no trace.
     */
    public static void e(String name, int priority, String s, Exception e, boolean forceStackTrace) {
        if (shouldDebug(priority,name)) {
            log(name, priority, s + (e != null ? ": "+e.getMessage() : ""));
            if (forceStackTrace) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw, true);
                try {
                    e.printStackTrace(pw);
                    pw.close();
                    System.out.println(sw.toString());
                }
                catch (Exception ee) {
                }
                finally {
                    pw.close();
                }
            }
            else if (e != null) {
                e.printStackTrace();
            }
        }
        else {
            log(name, priority/2, s + (e != null ? ": "+e.getMessage() : ""));
        }
    }

	/**
	 * Walks from the outermost frame inward, skipping frames until the first com.sytaza or
	 * solrivex class. Package and inner-class suffix are dropped.
	 */
	public static String getPath() {
      Throwable t = new Throwable();
      StackTraceElement[] elements = t.getStackTrace();
		String ret = null;
		String last = null;
      for (int i = elements.length-1; i>=0; i--) {
			String sc = elements[i].getClassName();
			// Once the first project frame is recorded, later frames of any package, library ones
			// included, are kept.
			if (ret == null && !sc.startsWith("com.sytaza") && !sc.startsWith("solrivex")) continue;
			int li = sc.lastIndexOf(".");
			String s = li >= 0 ? sc.substring(li+1) : "";
			li = s.indexOf("$");
			s = li>=0 ? s.substring(0,li) : s;
			// Log and ConnectionImplementation are always left out. The server entry classes are
			// left out only while nothing has been recorded, so they never start the path.
			if (s.equals("Log") || s.equals("ConnectionImplementation") ||
				 (ret==null && s.startsWith("ServerProxy")) ||
				 (ret==null && s.equals("ServerServlet")) ||
				 (ret==null && s.equals("AuricModule")) ||
				 (ret==null && s.equals("ServerProxyAuricServer")) ||
				 (ret==null && s.equals("ServerProxyLayer4"))) continue;
			// Consecutive frames of one class merge their line numbers: Foo at 12, then Foo at 30,
			// then Bar at 5 gives Foo(12,30),Bar(5).
			if (ret != null && last!=null && last.equals(s)) {
				last = s;
				ret = ret.substring(0,ret.length()-1)+","+elements[i].getLineNumber()+")";
			}
			else {
				last = s;
				s += "("+elements[i].getLineNumber()+")";
				if (ret!=null)
					ret += ",";
				else
					ret = "";
				ret += s;
			}
      }
		if (ret == null) ret = "";
		return ret;
	}

    /**
     * Builds epoch millis and a space, then the formatted time and a space, then, with debugPath
     * on, the call path and a tab. With debugDate off, only the path part remains.
     */
    public static String getPrefix() {
        if (Log.debugDate) {
            long time = System.currentTimeMillis();
            return 
               (Log.debugMillis ? time+" " : "") +
                  dateFormat.format(new Date(time))+" "+
                     (Log.debugPath ? Log.getPath()+"\t   " : "");
        }
        else
            return ""+
                     (Log.debugPath ? Log.getPath()+"\t   " : "");
    }

	public static void dumpMemUse(Object o) {
		try {
			dumpMemUse(o, "  ");
			System.out.println("dump ready");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints each object's class and serialized size, then recurses into array elements and into
	 * every declared field of the class and its superclasses, statics included. Classes under java
	 * are printed but not entered. From the one-argument call, where the indent starts at two
	 * spaces, level 20 prints the too-many-levels marker instead; this also bounds reference
	 * cycles.
	 */
	public static void dumpMemUse(Object o, String prefix) throws Exception {
		if (prefix.length() > 40) {
			System.out.println(prefix + "... (too many levels)");
			return;
		}

		if (o == null) {
			return;
		}

		Class oClass = o.getClass();
		String cName = ""+oClass.getName();

		System.out.println(prefix+cName+" "+getSize(o)+"b");

		if (cName.startsWith("java.util"))
			return;

		if (cName.startsWith("java")) {
			return;
		}

		prefix += "  ";

		StringBuffer buffer = new StringBuffer();
		if (oClass.isArray()) {
			buffer.append("[");
			for (int i = 0; i < Array.getLength(o); i++) {
				 Object item = Array.get(o, i);
  				dumpMemUse(item, prefix);
			}
			buffer.append("]");
		} else {
			buffer.append("{");
			for(; oClass != null; oClass = oClass.getSuperclass()) {
				Field[] fields = oClass.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					Field f = fields[i];
					// Reflection failures propagate up to the one-argument version, which prints
					// the trace.
					f.setAccessible(true);
					Object fieldValue = f.get(o);
					System.out.println(prefix+f.getName()+":");
					if (fieldValue == null) {
						System.out.println(prefix+"null");
					}
					else
						dumpMemUse(fieldValue, prefix);
				}
			} 
			buffer.append("}");
		}
	}

    /**
     * Returns the byte length of the Java-serialized form, stream header included. Returns 0 for
     * null, and -1 when the class is not Serializable or writing fails, for example on a
     * non-serializable field.
     */
    public static int getSize(Object o) throws Exception {
		if (o == null) return 0;

		if (!Serializable.class.isAssignableFrom(o.getClass())) return -1;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(o);
			out.close();
			byte[] buf = bos.toByteArray();
			return buf.length;
		}
		catch(Exception e) {
			System.out.println( "getSize " + e );
		}
		return -1;
	}
}
