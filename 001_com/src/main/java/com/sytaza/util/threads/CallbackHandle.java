/*
 * Identifies a callback by a ten-int serial. Equality compares all ten entries of two objects of
 * exactly this class. hashCode uses entry 2 alone, which is the sequence number plus two.
 */
package com.sytaza.util.threads;

import java.io.Serializable;

public class CallbackHandle implements Serializable{

	public int[] serial = null;
	private static int sequence = 0;

	private static String fileServer = null;

	public CallbackHandle() {
		init();
	}

	private synchronized void init() {
		serial = sInit();
	}

	// Builds a ten-element serial of random bytes mixed with a running sequence number
	private synchronized int[] sInit() {
		int[] serial = new int[10];
		int seq;
		synchronized (CallbackHandle.class) {
			seq = ++sequence;
		}
		for (int i=0;i<10;i++) {
			if (i % 3 == 0) serial[i] = ((int)(Math.random() * 256)) % 256;
			if (i % 3 == 1) serial[i] = ((int)(Math.random() * 256)) % 256;
			// Positions 2, 5 and 8 hold the class-wide sequence plus the index, and the rest hold
			// random values 0 to 255: the fifth handle gets 7, 10 and 13 there.
			if (i % 3 == 2) serial[i] = seq+i;
		}

		return serial;
	}

	public boolean equals(Object o) {
		if (o != null && o.getClass() == CallbackHandle.class) {
			try {
				for(int i = 0;i<10;i++) {
					if (((CallbackHandle)o).serial[i] != this.serial[i]) return false;
				}

			}
			catch(Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
	public int hashCode() {
		return serial[2];
	}
}
