/*
 * Draws a one-pixel anti-aliased rounded outline round a component and reserves insets equal to
 * the corner radius, so content stays clear of the curves.
 */
package com.sytaza.util.gui.lnf.evo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.LookAndFeel;
import javax.swing.border.Border;

/**
 * Rounded button border of EvoLNF. The oval size is also the inset on every side.
 */
public class EvoBorder implements Border {

    protected int ovalWidth = 6;
    protected int ovalHeight = 6;
    protected Color lightColor = (Color) LookAndFeel.getDesktopPropertyValue(
            "Button.border.color", new Color(52, 71, 110));
    protected Color darkColor = (Color) LookAndFeel.getDesktopPropertyValue(
            "Button.border.color", new Color(52, 71, 110));

    public EvoBorder() {
    }

    public Insets getBorderInsets(final Component c) {
        // Top and bottom take ovalHeight, left and right ovalWidth; with the defaults that is 6
        // pixels on each side.
        return new Insets(ovalHeight, ovalWidth, ovalHeight, ovalWidth);
    }

    public boolean isBorderOpaque() {
        return false;
    }

    public void paintBorder(final Component c, final Graphics g, final int x, final int y,
            final int width, final int height) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(darkColor);
        // Arc sizes are diameters, so 2 * ovalWidth gives a corner radius of ovalWidth; width - 1
        // and height - 1 keep the right and bottom strokes inside the component.
        g2.drawRoundRect(x, y, width - 1, height - 1, 2 * ovalWidth, 2 * ovalHeight);
    }
}
