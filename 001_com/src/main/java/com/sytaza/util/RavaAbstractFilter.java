/*
 * Stores the filter text lowercased, or null, for subclasses' accept checks.
 */
package com.sytaza.util;

public abstract class RavaAbstractFilter implements RavaFilter
{
	public String filter;
	
	abstract public boolean accept(Object o);
    public void setFilter(String filter) { this.filter=filter!=null?filter.toLowerCase():null; }
}
