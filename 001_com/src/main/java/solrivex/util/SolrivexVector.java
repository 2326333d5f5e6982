/*
 * Raw Vector subclass constructed with a name.
 */
package solrivex.util;

import java.util.Vector;

public class SolrivexVector extends Vector {
	private String name;
	public SolrivexVector(String name){
		this.name=name;
	}
}
