/*
 * Combo boxes paint exactly as in BasicComboBoxUI; the override only forwards to the superclass.
 */
package com.sytaza.util.gui.lnf.evo;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * combobox with evo look and feel
 */
public class EvoComboBoxUI extends BasicComboBoxUI {

	@Override
        public void paint(Graphics g, JComponent c) {
            super.paint(g,c);
        }

}
