/*
 * A Swing combo box look that keeps the basic painting, value display and editor behavior. It
 * changes only the arrow button, which becomes a RavaButton built from the "GuiComboBox_Triangle"
 * key. createUI hands each combo box its own UI instance.
 */
package com.sytaza.util.gui.lnf.evo9;

import com.sytaza.util.gui.RavaButton;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class Evo9ComboBoxUI extends BasicComboBoxUI {

	public static ComponentUI createUI(final JComponent c) {
		return new Evo9ComboBoxUI();
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {
		final Graphics2D g2 = (Graphics2D) g;

		super.paint(g, c);

	}

	@Override
	public void paintCurrentValue(final Graphics g, final Rectangle bounds,
			final boolean hasFocus) {

		super.paintCurrentValue(g, bounds, hasFocus);

	}

	@Override
	protected ComboBoxEditor createEditor() {

		return super.createEditor();

	}

	/**
	 * The basic UI installs whatever button is returned here as the arrow and wires it to open and
	 * close the popup.
	 */
	@Override
	protected JButton createArrowButton() {
		return new RavaButton("GuiComboBox_Triangle");
	}

	public static void log(final String s) {
		System.out.println("[Evo9ComboBoxUI] " + s);

	}

}
