/*
 * Decides for one object whether it passes; true keeps it.
 */
package com.sytaza.util;

public interface RavaFilter {
	public boolean accept(Object o);
}
