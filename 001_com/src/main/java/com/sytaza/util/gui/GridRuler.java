package com.sytaza.util.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * This swing component can be placed over the top of a RavaGridLayout component
 * in order to show the cumulative column positions. An example implementation
 * might look like:
 * <p>
 * 
 * <pre>
 * ListPane = new javax.swing.JPanel();
 * RavaScrollPane lsp = new RavaScrollPane(ListPane);
 * GridRuler ruler = new GridRuler();
 * ruler.setGrid(grid);
 * lsp.setColumnHeaderView(ruler);
 * </pre>
 * 
 */
public class GridRuler extends JPanel {

	public GridRuler() {
		super();
	}

	private RavaGridLayout grid;

	/**
	 * Sets the layout whose column widths are shown.
	 */
	public void setGrid(RavaGridLayout grid) {
		this.grid = grid;
		// A fixed 16 pixel height leaves room for the numbers drawn at the bottom edge.
		setPreferredSize(new Dimension(16, 16));
	}

	public void paint(Graphics g) {
		Dimension dim = getSize();
		int x = (int) dim.getWidth();
		int y = (int) dim.getHeight() - 1;
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, x, y);
		g.setColor(Color.BLACK);
		int ix = 0;
		// Each label is placed at its running total. For example, widths {50, 80} draw "50" at
		// x=50 and "130" at x=130.
		for (int i = 0; i < tabs(); i++) {
			ix += get(i);
			g.drawString("" + ix, ix, y - 2);
		}
	}

	private int tabs() {
		if ((grid != null) && (grid.widths != null))
			return grid.widths.length;
		// The -1 makes the paint loop run zero times when no grid or widths are set, so only the
		// background is drawn.
		return -1;
	}

	private int get(int i) {
		return grid.widths[i];
	}
}
