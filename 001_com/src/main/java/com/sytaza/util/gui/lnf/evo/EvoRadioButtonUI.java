/*
 * Radio buttons print a trace line to the console, set black as the current colour, and then paint
 * as in BasicRadioButtonUI.
 */
package com.sytaza.util.gui.lnf.evo;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicRadioButtonUI;

public class EvoRadioButtonUI extends BasicRadioButtonUI {

        @Override
        public synchronized void paint(Graphics g, JComponent c ) {
            System.out.println("RadioButtonUI");
            g.setColor(Color.BLACK);
            super.paint(g, c);

        }
}
