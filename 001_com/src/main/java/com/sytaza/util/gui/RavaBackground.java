/*
 * Getter and setter pairs for a half-paint colour and height.
 */
package com.sytaza.util.gui;

import java.awt.Color;

public interface RavaBackground 
{
	public void setHalfPaint(Color c);
	public Color getHalfPaint();
	public void setHalfHeight(int y);
	public int getHalfHeight();
}
