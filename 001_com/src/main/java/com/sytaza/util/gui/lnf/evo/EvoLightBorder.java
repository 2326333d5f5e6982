/*
 * Draws a thin rounded outline, by default over a translucent glass fill, using EvoBorder's
 * ovalWidth, ovalHeight and darkColor. The constructor sets both oval sizes to 3. getBorderInsets
 * turns those sizes into 3-pixel insets on each side, except for combo boxes, which get zero
 * insets so the border takes no space. paintBorder fills and then outlines one rounded rectangle 2
 * pixels smaller than the given area.
 */
package com.sytaza.util.gui.lnf.evo;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComboBox;

public class EvoLightBorder extends EvoBorder {

    private boolean glass;

    public EvoLightBorder() {
        this(true);
    }

    /**
     * glass is true for the no-argument constructor; false skips the fill and draws only the
     * outline.
     */
    public EvoLightBorder(boolean glass) {
        this.glass = glass;

        ovalWidth = 3;
        ovalHeight = 3;
    }

    @Override
    public Insets getBorderInsets(final Component c) {
        if (c != null && JComboBox.class.isAssignableFrom(c.getClass())) {
            return new Insets(0, 0, 0, 0);
        }
        return new Insets(ovalHeight, ovalWidth, ovalHeight, ovalWidth);
    }

    @Override
    public void paintBorder(
            final Component c, final Graphics g, final int x,
            final int y, final int width, final int height) {

        if (c != null && JComboBox.class.isAssignableFrom(c.getClass())) {
        }

        // For a 100x20 area the rectangle is 98x18 at (x,y), keeping the outline inside the area.
        int width2 = width - 2;
        int height2 = height - 2;

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        Color bg = new Color(255, 255, 255,100);
        Color bg2 = new Color(220, 220, 220,100);
        Color bg3 = new Color(255, 255, 255,80);
        if (glass) {
            // A focused component gets a flat translucent white; otherwise it gets a gradient from
            // translucent light grey to translucent white.
            if (c.isFocusOwner()) {
                g2.setPaint(bg3);
                g2.fillRoundRect(x, y, width2, height2, 4, 4);
            } else {
                 // The gradient points are fixed at y 0 and height2, not offset by y, so the fill
                 // is graded over that span.
                 g2.setPaint(new GradientPaint(new Point(0, 0), bg2, new Point(0, height2), bg));
                g2.fillRoundRect(x, y, width2, height2, 4, 4);
            }
        }

        // The outline reuses the fill's rectangle and arc size and is drawn after the fill, so it
        // stays visible on top of it.
        g2.setColor(darkColor);
        g2.drawRoundRect(x,y,width2,height2,4,4);

    }
}
