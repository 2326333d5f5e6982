/*
 * Check box whose label is the Messages translation of a key and is translated again on each
 * language change through its MessagesListener registration. It also stores a half-paint colour
 * and height for RavaBackground and a pin-drawing flag, none of which is read in this class.
 */
package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.Color;

import javax.swing.JCheckBox;

public class RavaCheckBox extends JCheckBox implements MessagesListener, RavaBackground
{
	/**
	 * Untranslated message key from which the label is always rebuilt.
	 */
	String s;
	Color halfPaintColor;
	int halfPaintHeight;
	private boolean drawPin = false;
	public RavaCheckBox(String s) { this(s, false); }
	public RavaCheckBox(String s, boolean b)
	{
		super(Messages.get(s), b);
		this.s = s;
		setOpaque(false);
		Messages.addMessagesListener(this);
	}
	public void LanguageChanged(){ setText(Messages.get(s)); }
	/**
	 * Removes the Messages registration made in the constructor when the check box is collected.
	 */
	public void finalize() throws Throwable { Messages.removeMessagesListener(this); super.finalize(); }
	public void setHalfPaint(Color c) { halfPaintColor = c; }
	public Color getHalfPaint() { return halfPaintColor; }
	public void setHalfHeight(int y) { halfPaintHeight = y; }
	public int getHalfHeight() { return halfPaintHeight; }
	public void setDrawAsPin(boolean b) { drawPin = b; }
	public boolean getDrawAsPin() { return drawPin; }
}
