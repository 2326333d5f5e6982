package com.sytaza.util.gui.shapes;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

import javax.swing.Icon;

/**
 * Like DownArrow, this is sized from the component rather than from x and y or the fixed 10 by 10
 * it reports.
 */
public class UpArrow implements Icon
{
	private int iconWidth;		// width of the component this icon is being painted to
	private int iconHeight = 10;		// height of the component this icon is being painted to

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2 = (Graphics2D) g;

		// set up iconHeight and iconWidth
		this.iconHeight = c.getHeight();
		this.iconWidth = c.getWidth();

		// draw a narrow triangle near the right edge of the component
		Polygon p = new Polygon();
		// Two points at 80% of the height and one at 20%: on a 100 by 20 component this gives
		// (83,16), (87,16) and (85,4).
		p.addPoint((int) (this.iconWidth * 0.83), (int) (this.iconHeight * 0.8));
		p.addPoint((int) (this.iconWidth * 0.87), (int) (this.iconHeight * 0.8));
		p.addPoint((int) (this.iconWidth * 0.85), (int) (this.iconHeight * 0.2));
		g.fillPolygon(p);
	}

	public int getIconWidth() { return 10; }
	public int getIconHeight() { return 10; }
}
