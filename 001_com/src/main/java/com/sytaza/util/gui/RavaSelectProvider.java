/*
 * Supplies a RavaSelect instance on demand through a single get method.
 */
package com.sytaza.util.gui;

public interface RavaSelectProvider {
	RavaSelect get();
}
