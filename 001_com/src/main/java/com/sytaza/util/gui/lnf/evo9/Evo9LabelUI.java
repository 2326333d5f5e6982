/*
 * A label look that paints like the basic one, except that a RavaLabel with its drawBorder flag
 * set gets the shared Evo9Border installed before painting.
 */
package com.sytaza.util.gui.lnf.evo9;

import com.sytaza.util.gui.RavaLabel;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

public class Evo9LabelUI extends BasicLabelUI {

	/**
	 * A single border instance is shared by every label that this UI paints.
	 */
	private static final Evo9Border border = new Evo9Border();

	public static ComponentUI createUI(final JComponent c) {
		return new Evo9LabelUI();
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {

		boolean drawBorder = false;
		// Only RavaLabel carries the drawBorder flag. Every other label keeps its own border.
		if ((c != null) && RavaLabel.class.isAssignableFrom(c.getClass())) {
			drawBorder = ((RavaLabel) c).drawBorder;
		}
		if (drawBorder) {
			System.out.println("[Evo9LabelUI] Draw border");
			// The border stays on the component after this call, so it also sets the insets for
			// later layout. This step runs and logs on every repaint while the flag is set.
			c.setBorder(border);

		}

		super.paint(g, c);
	}
}
