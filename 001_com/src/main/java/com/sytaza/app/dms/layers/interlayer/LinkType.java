/*
 * Presents a ClassData as a link type. Key and name are read from and written to that object on
 * every call, so a change made through either holder is seen by both.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class LinkType implements Serializable {

	private ClassData cd; 
	
	public LinkType(ClassData cd) {
		this.cd = cd;
	}	
	
	public int getKey() {
		return cd.getKey();
	}

	public void setKey(int key) {
		cd.setKey(key);
	}
	
	public String getName() {
		return cd.getName();
	}

	public void setName(String name) {
		cd.setName(name);
	}
	
	public ClassData getCD() {
		return this.cd;
	}

	public String toString() {
		return "LinkType{" + getName() + "}";
	}
	
	/**
	 * Two link types match when their keys are equal and their names are equal ignoring case; two
	 * null names also count as equal. hashCode uses only the key, so equal instances hash alike.
	 */
	public boolean equals(Object o) {
		if(o != null && LinkType.class.isAssignableFrom(o.getClass())) {
			LinkType lt = (LinkType)o;
			if(lt.getKey() == getKey()
			   && (lt.getName()==null ? getName()==null : lt.getName().equalsIgnoreCase(getName()))) {
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		return getKey();
	}
}
