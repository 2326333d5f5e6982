/*
 * Accepts strings containing the filter text regardless of case; a null or empty filter accepts
 * every object.
 */
package com.sytaza.util;

public class RavaGenericFilter implements RavaFilter {
	private String filter = null;

	public boolean accept(Object o) {
		if (filter == null || filter.equals("")) {
			return true;
		}
		// Once a filter is set, a non-String argument throws ClassCastException.
		String s = (String)o;
		// wichigt toLower!!
		if (s.toLowerCase().indexOf(filter) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setFilter(String filter) {
		this.filter = (filter != null) ? filter.toLowerCase() : null;
	}

}
