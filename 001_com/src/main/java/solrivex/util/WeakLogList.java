/*
 * Keeps objects in named groups of weak-keyed maps so that toHTML can report, for each group, how
 * many objects are still reachable and list them. Once an object is collected, its entry drops out
 * of its group. TimerEntry registers itself under its own name when built and logs its final state
 * when finalized.
 */
package solrivex.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.WeakHashMap;

// Drzi slabe reference na objekty po skupinach, aby se dalo vypsat, co jeste zije.
public class WeakLogList {
	/**
	 * Group maps are created on the first add for a name and are never removed.
	 */
	private static HashMap<String, WeakHashMap> map = new HashMap<String, WeakHashMap>();

	public synchronized static void add(String name, Object o) {
		WeakHashMap w = map.get(name);
		if (w == null) {
			w = new WeakHashMap();
			map.put(name, w);
		}
		
		// The value is the group map rather than the object, so the entry holds no strong
		// reference to its own key.
		w.put(o, w);
	}
	
	public synchronized static String toHTML() {
		StringBuffer ret = new StringBuffer();
		for (String name : map.keySet()) {
			WeakHashMap w = map.get(name);
			
			ret.append("<h3>"); 
			ret.append(w.size()); 
			ret.append(" objects in group '"); 
			ret.append(name); 
			ret.append("'");
			ret.append("</h3>");
			
			ret.append("<ul>"); 
			for (Object o : w.keySet()) {
				ret.append("<li>");
				// Loggable objects supply their own text, and all others use toString.
				if (Loggable.class.isAssignableFrom(o.getClass()))
					ret.append(((Loggable)o).toLogString());
				else
					ret.append(o.toString());
				ret.append("</li>");
			}
			ret.append("</ul>"); 
			
		}
		return ret.toString();
	}
	
	
    
    public static class TimerEntry implements Serializable {
    	long time;
    	String name, message;
    	boolean running;
		
		public TimerEntry(String name) {
    		this.running = true;
			this.name = name;
			this.time = System.currentTimeMillis(); 
			WeakLogList.add(name, this);
    	}
    	
    	private long getDelta() {
			return System.currentTimeMillis() - time;
    	}
    	
    	public void log(String s, boolean stop) {
    		// The delta counts from construction: an entry created at 1000 and logged at 1250 gets
    		// "(250ms) ".
    		message =  "("+getDelta()+"ms) "+(s != null ? s : "");
    		if (stop) this.running = !stop;
    	}
    	
    	public void log(String s) {
    		log(s, false);
    	}
    	
    	public void stop() {
    		log(null, true);
    	}
    	
    	public void stop(String s) {
    		log(s, true);
    	}
    	
    	public String toString() {
    		return name+": "+message+(running ? "... running ... "+getDelta()+"ms ..." : "");
    	}
    	
    	@Override
    	protected void finalize() throws Throwable {
    		try {
    			Log.log("WeakTimer", 10, toString());
    		} finally {
    			super.finalize();
    		}
    	}
    }    
    
    
	public interface Loggable {
		public String toLogString();
	}
	
}
