package com.sytaza.util.gui.rrdd;

public interface RavaRavaDataDataListener {

	/**
	 * Called after the named value has changed. The model ignores what listeners return.
	 */
	public boolean event(String name, String value) throws Exception;
	
	public boolean constraint(String name, String value) throws Exception;
		// Change appearance, but not actual value
	
}
