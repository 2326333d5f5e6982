/*
 * Callbacks that DataEvent forwards from lineCompleted and allCompleted.
 */
package com.sytaza.util.db;

public interface DataListener
{
	public void lineCompleted();
	public void allCompleted();
}
