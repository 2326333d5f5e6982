/*
 * Raw Hashtable subclass constructed with a name.
 */
package solrivex.util;

import java.util.Hashtable;

public class SolrivexHashtable extends Hashtable {
	private String name;
	public SolrivexHashtable(String name){
		this.name=name;
	}
}
