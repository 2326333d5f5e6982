/*
 * Prints any object to standard output between marker lines. The text comes from converting the
 * object with RavaData.any2rd under the name "data", adding that to a RavaRavaDataData and calling
 * its dump().
 */
package com.sytaza.util.testing;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;

public class Debugger {
	static private boolean debug = false;

	static public void setDebug(boolean b) {
		debug = b;
	}

	static public void dump(Object o) {
		System.out.println(":::::::::::::: Debugger:");
		System.out.println(toString(o));
		System.out.println("::::::::::::::");
	}

	static private String toString(Object o) {
		RavaData rd = RavaData.any2rd(o, "data");
		RavaRavaDataData rrdd = new RavaRavaDataData();
		rrdd.add(rd);
		return rrdd.dump();
	}
}
