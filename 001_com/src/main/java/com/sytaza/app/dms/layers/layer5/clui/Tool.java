/*
 * Contract of the command-line tools: describe themselves, check arguments, then run.
 */
package com.sytaza.app.dms.layers.layer5.clui;

public interface Tool {
	
	public void printUsage ();
	public void printInfo ();
	public String checkArgs (String[] args);
	public int execute ();
	
}
