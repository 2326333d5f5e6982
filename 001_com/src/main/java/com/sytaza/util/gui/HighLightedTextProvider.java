package com.sytaza.util.gui;

import java.awt.event.ActionListener;

/**
 * Provides the text that components highlight in the results they show.
 * 
 */
public interface HighLightedTextProvider {

	/**
	 * Null or blank text disables highlighting. RRDDEditor also ignores text shorter than two
	 * characters.
	 */
	public String getHighLightText();

	public void addHighLightActionListener(ActionListener c);

}
