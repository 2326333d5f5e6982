/*
 * Paints a Swing progress bar as a dark gray outline with a dark gray fill, taken from the current
 * value or, in indeterminate mode, from the base class's animated box. paint chooses the mode on
 * every call. Both painters build the same inset-based track, halve its height for a
 * RavaProgressBar in half-height mode, and draw the progress string on top with antialiasing.
 * Nothing is painted unless the Graphics is a Graphics2D, and each paint removes the component's
 * border and makes it non-opaque.
 */
package com.sytaza.util.gui.lnf.evo9;

import com.sytaza.util.gui.RavaProgressBar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class Evo9ProgressBarUI extends BasicProgressBarUI {

	public static ComponentUI createUI(JComponent c) {
		return new Evo9ProgressBarUI();
	}

	public void paint(Graphics g, JComponent c) {
		if (progressBar.isIndeterminate()) {
			paintIndeterminate(g, c);
		} else {
			paintDeterminate(g, c);
		}
	}

	protected void paintIndeterminate(Graphics g, JComponent c) {
		if(!Graphics2D.class.isAssignableFrom(g.getClass())) return;
		
		c.setBorder(null);
		Graphics2D g2 = (Graphics2D)g;
		
		Insets insets = c.getInsets();
		
		c.setOpaque(false);
		
		// Half height drops insets.top from y: with zero insets and a 22px bar, height goes 21 to
		// 10 and y becomes 5.
		boolean halfHeight = (progressBar != null && RavaProgressBar.class.isAssignableFrom(progressBar.getClass()) ? ((RavaProgressBar) progressBar).isHalfHeight() : false);
		int x = insets.left + 3;
		int y = insets.top;
		// The track starts 3px right of the left inset and ends 1px short of the right one: a
		// 100px bar with zero insets gives x 3 and width 96, so the outline spans columns 3 to 99.
		int width = progressBar.getWidth() - (insets.right + x) - 1;
		int height = progressBar.getHeight() - (insets.top + insets.bottom) - 1;
		
		if(halfHeight) {
			height = height / 2;
			y = height / 2;
		}

		Rectangle boxRect = null;
		// Passing null lets getBox allocate the rectangle; the null check below covers a call that
		// returns none.
		boxRect = super.getBox(boxRect);
		
		int amountFull = getAmountFull(insets, width, height);
		
		g2.setPaint(Color.DARK_GRAY);
		g2.drawRect(x, y, width, height);
		if (boxRect != null) {
			// The box fill is pulled 5px in from the box's left side and sits 2px inside the
			// outline vertically.
			g2.fillRect(boxRect.x+5, y + 2, boxRect.width-5, height - 3);
		}

		if (progressBar.isStringPainted()) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			super.paintString(g2, x, y, width, height, amountFull, insets);
		}

	}

	protected void paintDeterminate(Graphics g, JComponent c) {
		if(!Graphics2D.class.isAssignableFrom(g.getClass())) return;
		c.setBorder(null);

		Graphics2D g2 = (Graphics2D)g;
		Insets insets = c.getInsets();
		c.setOpaque(false);
		
		boolean halfHeight = (progressBar != null && RavaProgressBar.class.isAssignableFrom(progressBar.getClass())) ? ((RavaProgressBar) progressBar).isHalfHeight() : false;
		int x = insets.left + 3;
		int y = insets.top;
		int width = progressBar.getWidth() - (insets.right + x) - 1;
		int height = progressBar.getHeight() - (insets.top + insets.bottom) - 1;
		
		if(halfHeight) {
			height = height / 2;
			y = height / 2;
		}

		int amountFull = getAmountFull(insets, width, height);

		g2.setPaint(Color.DARK_GRAY);
		g2.drawRect(x, y, width, height);
		// getAmountFull scales the reduced track width, so a horizontal bar at 50% with width 96
		// gets 48, and the fill runs 45px from x + 2.
		g2.fillRect(x + 2, y + 2, amountFull - 3, height - 3);

		if (progressBar.isStringPainted()) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			// The string is centred on the computed track rather than the whole component.
			super.paintString(g2, x, y, width, height, amountFull, insets);
		}

	}

}
