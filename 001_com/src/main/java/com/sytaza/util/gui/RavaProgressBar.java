package com.sytaza.util.gui;

import javax.swing.JProgressBar;

/**
 * Extends the JProgressBar with a half-height flag.
 */
public class RavaProgressBar extends JProgressBar {

	/**
	 * Only stored here; any size effect depends on whatever reads isHalfHeight.
	 */
	private boolean halfHeight = false;

	public RavaProgressBar() { super(); }
	
	public boolean isHalfHeight() {
		return halfHeight;
	}
	
	public void setHalfHeight(boolean b) {
		this.halfHeight = b;
	}
}
