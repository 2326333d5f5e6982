/*
 * Draws a scroll-pane frame with quarter-circle corners of 6 pixels, which getBorderInsets also
 * reserves on each side. The left and top edges and the top two corner arcs use EvoBorder's
 * darkColor. The right and bottom edges and the bottom two arcs use lightColor.
 */
package com.sytaza.util.gui.lnf.evo;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

public class EvoScrollPaneBorder extends EvoBorder {

    public EvoScrollPaneBorder() {
        ovalWidth = 6;
        ovalHeight = 6;
    }

    @Override
    public Insets getBorderInsets(final Component c) {
        return new Insets(ovalHeight, ovalWidth, ovalHeight, ovalWidth);
    }

    @Override
    public void paintBorder(
            final Component c, final Graphics g, final int x,
            final int y, final int width1, final int height1) {

        // Subtracting 1 puts the right and bottom lines on the last pixel inside the area, so a
        // 100x50 area has its right edge at x+99.
        int width = width1 - 1;
        int height = height1 - 1;

        Graphics2D g2 = (Graphics2D)g;

        g2.setColor(darkColor);
        g2.drawLine(x, y + height -  ovalHeight, x, y + ovalHeight);
        // Each arc box is 2*oval on each side, here 12x12; start 180 sweeping -90 is the top-left
        // quarter, and start 90 sweeping -90 is the top-right.
        g2.drawArc(x, y, 2 * ovalWidth, 2 * ovalHeight, 180, -90);
        g2.drawLine(x + ovalWidth, y, x + width - ovalWidth, y);
        g2.drawArc(x + width - 2 * ovalWidth, y, 2 * ovalWidth, 2 *
                ovalHeight, 90, -90);

        g2.setColor(lightColor);
        g2.drawLine(x + width, y + ovalHeight, x + width, y + height -
                ovalHeight);
        // Start 0 sweeping -90 is the bottom-right quarter; start -90 sweeping -90 is the
        // bottom-left.
        g2.drawArc(x + width - 2 * ovalWidth, y + height - 2 * ovalHeight, 2 *
                ovalWidth, 2 * ovalHeight, 0, -90);
        g2.drawLine(x + ovalWidth, y + height, x + width - ovalWidth, y +
                height);
        g2.drawArc(x, y + height - 2 * ovalHeight, 2 * ovalWidth, 2 *
                ovalHeight, -90, -90);
    }
}
