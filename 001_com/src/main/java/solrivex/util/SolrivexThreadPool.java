/*
 * Holds the nested Runnable interface, whose single method is poolRun.
 */
package solrivex.util;

public class SolrivexThreadPool {

	public SolrivexThreadPool(String name) {
		
	}

	public void run(Runnable r) {
		
	}


	
	public static interface Runnable {
		public void poolRun();
	}
	

}
