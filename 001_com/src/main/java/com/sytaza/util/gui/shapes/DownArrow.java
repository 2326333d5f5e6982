package com.sytaza.util.gui.shapes;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

import javax.swing.Icon;

/**
 * Draws at the component's full size and ignores x and y, while the reported icon size stays a
 * fixed 10 by 10.
 */
public class DownArrow implements Icon
{
	private int iconWidth;		// width of the component this icon is being painted to
	private int iconHeight;		// height of the component this icon is being painted to

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2 = (Graphics2D) g;

		// set up iconHeight and iconWidth
		this.iconHeight = c.getHeight();
		this.iconWidth = c.getWidth();

		// draw a narrow downward-pointing triangle near the right edge of the component
		Polygon p = new Polygon();
		// One point at 80% of the height and two at 20%: on a 100 by 20 component this gives
		// (85,16), (87,4) and (83,4).
		p.addPoint((int) (this.iconWidth * 0.85), (int) (this.iconHeight * 0.8));
		p.addPoint((int) (this.iconWidth * 0.87), (int) (this.iconHeight * 0.2));
		p.addPoint((int) (this.iconWidth * 0.83), (int) (this.iconHeight * 0.2));
		g.fillPolygon(p);
	}

	public int getIconWidth() { return 10; }
	public int getIconHeight() { return 10; }
}
