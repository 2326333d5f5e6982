package com.sytaza.util.simple;

/**
 * Classes that implement this interface should be
 * set to null after disposeNow is called in rest of the classes.
 * Method is called when removed from hashtable using 
 * weak references or something similar...
 */
public interface Disposable
{
	/**
	 * Nullifier.callDispose calls this on any object implementing this interface.
	 */
	public void disposeNow();
}
