/*
 * Serializable group record of key, name and description. toString gives only the key, while
 * toDebug joins all three. getArrayFromVector casts each Vector element to GroupInfo and returns
 * null for a null vector. A null element yields a null entry, and any other type throws
 * ClassCastException.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;
import java.util.Vector;

public class GroupInfo implements Serializable{

	private int key=-1;
	private String name;
	private String description;

	public GroupInfo(int key) {
		this(key,null);
	}
	
	public GroupInfo(int key,String name) {
		this(key,name,null);
	}

	public GroupInfo(int key,String name,String descr) {
		this.key=key;
		this.name=name;
		this.description=descr;
	}

	public int getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public static GroupInfo[] getArrayFromVector(Vector v) throws Exception {
		if (v == null) return null;
		GroupInfo[] ret = new GroupInfo[v.size()];
		for (int x = 0; x < v.size(); x++) {
			ret[x] = (GroupInfo) v.get(x);
		}
		return ret;
	}

	public String toDebug() {
		return key+" |\u00A0"+name+" | "+description;
	}

	@Override
	public String toString() {
		return ""+key;
	}
}
