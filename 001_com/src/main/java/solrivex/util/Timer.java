package solrivex.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Poor man's timer - merim, co a kolik trva.
 * Kazdy start(s) zalozi (nebo znovu pouzije) subtimer pod aktualnim a prestoupi do nej,
 * stop(s) ho zastavi a vrati se k rodici. dump() vysype vysledky na standardni vystup.
 */ 
 
public class Timer implements Serializable {
	
	private SubTimer me;
	private SubTimer current;
    private Timer secondaryTimer;
	
	/**
	 * Computed once at construction, so later log level changes never switch an existing timer on.
	 */
	private boolean off = !Log.shouldDebug(10, "Timer"); // vypnuto, pokud se pro "Timer" neloguje
	
	/**
	 * Vracim Timer, pokud Log pro "Timer" loguje. Jinak null.
	 */
	public static Timer initMaybe(String name) {
		// Callers must null-check the result before using it.
		if (!Log.shouldDebug(10, "Timer"))
			return null;

		return new Timer(name);
	}


    public Timer initSecondary(String name) {
		// Null when Timer logging is off; dump(boolean) prints it after this timer.
		secondaryTimer = Timer.initMaybe(name);
		return secondaryTimer;
	}
	

	public Timer(String name) {		
		me = new SubTimer();
		me.name = name;
		me.started = t();
		current = me;
	}
	
	/**
	 * Zalozi subtimer k aktualni timerove vrstve a prestoupi do nej.
	 */
	public void start(String s) {
		// Starting a name already used under the current level reuses that subtimer, so its
		// elapsed time and counter accumulate.
		if (off) return;
		if (current != null)
			current = current.start(s);
	}
	
	
	/**
	 * Zastavi aktualni subtimer a vrati se o krok zpet.
	 */
	public void stop(String s) {
		// The name is not checked: this closes the innermost open subtimer. One stop more than
		// starts leaves current null, after which start and stop do nothing.
		if (off) return;
		if (current != null)
			current = current.stop();
	}
	
	
	public void dump(Exception e) {
		if (off) return;
		dump();
	}
	
	
	/**
	 * Vypise jen polozky nad toleranci odvozenou od aktualniho subtimeru.
	 */
	public void dump() {
		if (off) return;
		dump(false);
	}

	/**
	 * Pokud se pro "Timer" neloguje, tak mlcim.
	 */
	public void dump(boolean ignoreLimits) {
		if (off) return;
		if (!Log.shouldDebug(10, "Timer")) return;

		System.out.println(" [TIMER] ---------------------------------");
		// Stops the root so TOTAL covers the time up to this dump.
		me.stop();
		me.started = t();
		// The tolerance is 2% of the current subtimer's elapsed time, e.g. 5000 ms gives 100 ms.
		// Children at or below it are hidden, and ignoreLimits or a null current shows all.
		me.dump(0, ignoreLimits ? 0 : current != null ? current.elapsed / 50: 0, null);
		System.out.println(" [TIMER] TOTAL: "+me.elapsed+"ms");
		System.out.println(" [TIMER] ---------------------------------");
		System.out.println(" [TIMER] @"+Log.getPrefix());

        if (secondaryTimer != null) {
		    System.out.println(" [TIMER] +++++++++++++++++++++++++++++++++");
            secondaryTimer.dump(ignoreLimits);
        }
	}
	
	
	/**
	 * For debugging purposes (f.e. logging).
	 */
	public String toString() {
		if (off) return "turned off";
		StringBuffer sb = new StringBuffer();
		if (current != null)
			current.dump(0, 0, sb);
		else
			sb.append("NONE");
		
		return sb.toString();
	}

	private class SubTimer implements Serializable {
		String name;
		long started;
		long elapsed;
		int counter;
		
		HashMap hm;
		SubTimer parent;
		
		SubTimer() {
			elapsed = 0;
			counter = 0;
			hm = new HashMap();
		}

		public SubTimer start(String name) {
			SubTimer st = (SubTimer)hm.get(name);
			if (st == null) {
				st = new SubTimer();
				st.name = name;
				st.parent = this;
				hm.put(name, st);
			}
			// Reset on every start; stop adds only this interval.
			st.started = t();
			return st;
		}

		public SubTimer stop() {
			elapsed += t() - started;
			counter++;
			return parent;
		}
		
		public long dump(int level, long tol, StringBuffer sb) {
			String s;
			SubTimer st;
			// HashMap order, so siblings print in no fixed order.
			Iterator iter = hm.keySet().iterator();
			String pad = "";

			for (int i=0; i<level; i++) pad += "    ";

			if (sb == null)
				System.out.println(" [TIMER] "+pad+this);
			else
				sb.append("\n"+pad+this);

			// Time not covered by printed children, e.g. 1000 ms with children of 600 and 300
			// leaves "+ 100ms".
			long other = elapsed;
						
			while (iter.hasNext()) {
				s = (String)iter.next();
				st = (SubTimer)hm.get(s);

				if (st.elapsed > tol)
					other -= st.dump(level+1, tol, sb);
			}
			
			// Printed only if some child was shown and the remainder exceeds the tolerance.
			if (other != elapsed && other > tol) {
				if (sb == null)
					System.out.println(" [TIMER] "+pad+"  + "+other+"ms");
				else
					sb.append("\n"+pad+other+"ms");
			}
				

			return elapsed;
		}
		

		public String toString() {
			return ""+name+"("+counter+"x): "+elapsed+"ms";
		}
	}

	private long t() {
		return System.currentTimeMillis();
	}


}
