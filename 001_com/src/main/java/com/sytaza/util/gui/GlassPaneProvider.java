package com.sytaza.util.gui;

import java.awt.Component;

/**
 * removeGlassComponent takes no argument, so implementers hold a single glass component at a time.
 */
public interface GlassPaneProvider {

	/*
	 * Sets the component shown in the glass pane
	 */
	public void setGlassComponent(Component comp);

	/*
	 * Removes the component from the glass pane
	 */
	public void removeGlassComponent();

	/*
	 * Sets a RavaPanel as the glass pane content
	 */
	public void setGlassRavaPanel(RavaPanel panel);
	
	/**
	 * Causes the glass pane to be repainted.
	 */
	public void repaintGlass();

}
