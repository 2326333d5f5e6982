package solrivex.util;

/**
 * Jednoduchy callback pro operace, jejichz vysledek ocekavam v rozumnem case.
 */
public class Timeout {

	/**
	 * Static, so every Timeout instance registers into the same map.
	 */
	private static SolrivexMap map = new SolrivexMap("Timeout");
	
	public void add(Watched w, int timeoutInMiliSecs) {
		map.put(w, w, timeoutInMiliSecs);		
	}
	
	public static interface Watched {
		public void timeout();
	}
}
