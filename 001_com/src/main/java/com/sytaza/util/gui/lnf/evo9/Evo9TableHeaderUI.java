/*
 * Paints a table header with a vertical gradient background, column separator lines, each column's
 * header renderer and, for a RavaTableHeader, a sort arrow on the sort column. paint fills the
 * gradient, then walks the columns in view order, drawing separators and cells. A column being
 * dragged gets a translucent wash at its home slot and is then redrawn shifted by the drag
 * distance. The arrow and filter icons are loaded once in a static initializer into fields shared
 * by every instance.
 */
package com.sytaza.util.gui.lnf.evo9;

import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaTableHeader;
import com.sytaza.util.gui.lnf.Evo9LNF;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Evo9TableHeaderUI extends BasicTableHeaderUI {

	private static ImageIcon up;
	private static ImageIcon down;
	private static ImageIcon filter;
	static {
		// Runs when the class is first initialized, before any header is painted.
		if(up == null || down == null || filter == null) {
			up = getImageIcon("UpArrow");
			down = getImageIcon("DownArrow");
			filter = getImageIcon("TableHeaderFilter");
		}
	}
	public static ComponentUI createUI(JComponent c) {
	    return new Evo9TableHeaderUI();
	}
	
	private static ImageIcon getImageIcon(String name) {
		String theme = "evo9";
		return RavaImage.getImageIcon("themes/"+theme+"/" + name + ".png");
	}

	public void paint(Graphics g, JComponent c) {
		boolean drawArrow = false;
		boolean descSort = true;
		int sortIndex = -1;
		int pinIndex = -1;
		int hoveringIndex = -1;
		RavaTableHeader rth = null;
		// Sort state is read only from a RavaTableHeader; other headers get no arrow.
		if(c != null && RavaTableHeader.class.isAssignableFrom(c.getClass())) {
			rth = (RavaTableHeader) c;
			drawArrow = true;
			descSort = rth.getDescSort();
			sortIndex = rth.getSortIndex();
			hoveringIndex = rth.getHoveringColumnIndex();
		}
	    // A copy, disposed at the end, so the composite and paint set below stay off the caller's
	    // Graphics.
	    Graphics2D g2 = (Graphics2D)  g.create();
	    int height = c.getHeight();
	    int width = c.getWidth();
	    Point2D start = new Point(0,0);
	    Point2D end = new Point(0,height);
	    // The gradient runs from TABLE_HEADER_GRADIENT_START at the top to
	    // TABLE_HEADER_GRADIENT_END at the header's full height.
	    GradientPaint gp = new GradientPaint(start,Evo9LNF.TABLE_HEADER_GRADIENT_START,end,Evo9LNF.TABLE_HEADER_GRADIENT_END);
	    g2.setPaint(gp);
	    g2.fillRect(0,0,width,height);

	    TableColumn draggedColumn = header.getDraggedColumn();
        for (int x = 0; x < header.getColumnModel().getColumnCount(); x++) {
        	Rectangle r = header.getHeaderRect(x);
        	g2.setColor(Evo9LNF.TABLE_HEADER_BORDER_GRADIENT_END);
        	g2.drawLine(r.x-1, 0, r.x-1, r.height);
        	if(x == header.getColumnModel().getColumnCount()-1) {
	        	g2.drawLine(r.x-1+r.width, 0, r.x-1+r.width, r.height);
        	}
            // Cells are painted with the caller's Graphics, so the antialiasing hint that
            // paintCell sets stays on it after paint returns.
            paintCell(g, r, x, pinIndex);
            if(drawArrow && x == sortIndex) {
            	int iconX = r.x+r.width-20;
            	// The arrow sits 20px inside the right edge and is centred with the down icon's
            	// height: a 24px cell and an 8px icon give iconY 8.
            	int iconY = (r.y+(r.height/2))-(down.getIconHeight()/2);
            	// descSort false draws the down icon; true draws the up icon.
            	if(! descSort)
            		g2.drawImage(down.getImage(), iconX, iconY, null);
            	else
            		g2.drawImage(up.getImage(), iconX, iconY, null);
            }
            boolean hasFilter = false;
            if(hasFilter) {
            	int iconX = r.x+r.width-14;
            	int iconY = (r.y+(r.height/2))-(filter.getIconHeight()/2);
            	g2.drawImage(filter.getImage(), iconX, iconY, null);
            }
        }
        if(draggedColumn != null) {
            int draggedColumnIndex = viewIndexForColumn(draggedColumn);
            Rectangle draggedCellRect = header.getHeaderRect(draggedColumnIndex);
            g2.setPaint(gp);
            // The composite is never reset, so everything drawn after this point, the bottom line
            // included, is 30% opaque.
            float alpha = 0.3f;
            g2.setComposite(AlphaComposite.getInstance( AlphaComposite.SRC_OVER, alpha));
        	g2.fillRect(draggedCellRect.x,draggedCellRect.y, draggedCellRect.width,draggedCellRect.height);
        	draggedCellRect.x += header.getDraggedDistance();
        	g2.fillRect(draggedCellRect.x,draggedCellRect.y, draggedCellRect.width,draggedCellRect.height);
            paintCell(g2, draggedCellRect, draggedColumnIndex, pinIndex);
        }
        // The bottom line uses the paint last set here: the border colour, or the gradient while a
        // column is dragged.
        g2.drawLine(0, header.getHeight()-1, header.getWidth(), header.getHeight()-1);
        g2.dispose();

	}
	/**
	 * Turns on antialiasing when the Graphics is a Graphics2D, then stamps the renderer component
	 * into the cell through rendererPane, asking for validation first.
	 */
	private void paintCell(Graphics g, Rectangle cellRect,
			int columnIndex, int pinIndex) {
		Component component = getHeaderRenderer(columnIndex);
		if(Graphics2D.class.isAssignableFrom(g.getClass())) {
			Graphics2D g2 = (Graphics2D) g;
	        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
			rendererPane.paintComponent(g2, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height,true);
		} else
			rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height,true);
	}
	
	
	/**
	 * Uses the column's own header renderer if it has one, else the header default; row -1 with
	 * neither selection nor focus is the header cell.
	 */
	private Component getHeaderRenderer(int columnIndex) {
		TableColumn aColumn = header.getColumnModel().getColumn(columnIndex);
	    TableCellRenderer renderer = aColumn.getHeaderRenderer();
	    if (renderer == null) {
	        renderer = header.getDefaultRenderer();
	    }
        return renderer.getTableCellRendererComponent(header.getTable(),
                                                      aColumn.getHeaderValue(),
                                                      false, false,
                                                      -1, columnIndex);
	}
	/**
	 * Compares by identity, in view order, and returns -1 when the column is not in the model.
	 */
	private int viewIndexForColumn(TableColumn aColumn) {
        TableColumnModel cm = header.getColumnModel();
	    for (int column = 0; column < cm.getColumnCount(); column++) {
	        if (cm.getColumn(column) == aColumn) {
	            return column;
	        }
	    }
	    return -1;
	}
}
