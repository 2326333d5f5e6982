/*
 * Lays out components in a fixed rows-by-cols grid, filling cells row by row in the order they
 * arrive. It registers itself as a listener on the container, so each add or remove there updates
 * the grid. Each column takes its widest component width and each row its tallest height. Extra or
 * missing space is spread over columns and rows in proportion to integer weights. Both size passes
 * store the column and row sizes in hprefs and vprefs, which layoutContainer then reads, so it
 * runs a size pass itself before placing anything.
 */
package com.sytaza.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

public class RavaFlexGridLayout implements LayoutManager, ContainerListener {
	
	int rows;
	int cols;
	int hgap;
	int vgap;
	/**
	 * Indexed [row][col]; a null cell still takes up its column width and row height.
	 */
	Component[][] comps;
	int[] hprefs;
	int[] vprefs;
	/**
	 * Weights for spreading extra space. All start at 1, and a weight of 0 keeps a column or row
	 * at its measured size.
	 */
	int[] hresizable;
	int[] vresizable;
	String[][] names;
	/**
	 * Next sequential cell to fill. It only grows, so a cell emptied by removal is never refilled.
	 */
	int current;
	
	public RavaFlexGridLayout(Container cont, int rows, int cols) {
		this(cont, rows, cols, 0, 0);
	}
	
	public RavaFlexGridLayout(Container cont, int rows, int cols, int hgap, int vgap) {
		comps = new Component[rows][cols];
		names = new String[rows][cols];
		hprefs = new int[cols];
		vprefs = new int[rows];
		hresizable = new int[cols];
		vresizable = new int[rows];
		this.rows = rows;
		this.cols = cols;
		this.hgap = hgap;
		this.vgap = vgap;
		current = 0;
		cont.addContainerListener(this);
		for (int i = 0; i < cols; i++) hresizable[i] = 1;
		for (int i = 0; i < rows; i++) vresizable[i] = 1;
	}
	
	/**
     * Row index of the cell at the given sequential position.
     */
    private int row (int pointer) {
		return pointer / cols;
    }
	
	/**
     * Column index of the cell at the given sequential position.
     */
    private int col (int pointer) {
		return pointer % cols;
    }
	
	/**
	 * Out-of-range indices are ignored. A column of weight 2 gets twice the share of a weight-1
	 * column.
	 */
	public void setResizeableCol(int col, int weight) {
		if (col < 0 || col >= cols) return;
		hresizable[col] = weight;
	}
	
	public void setResizeableRow(int row, int weight) {
		if (row < 0 || row >= rows) return;
		vresizable[row] = weight;
	}
	
	public void setResizeableCol(int col, boolean resizable) {
		if (col < 0 || col >= cols) return;
		if (resizable) {
			hresizable[col] = 1;
		} else {
			hresizable[col] = 0;
		}
	}
	
	public void setResizeableRow(int row, boolean resizable) {
		if (row < 0 || row >= rows) return;
		if (resizable) {
			vresizable[row] = 1;
		} else {
			vresizable[row] = 0;
		}
	}
	
	public void componentAdded(ContainerEvent e) {
		addLayoutComponent(e.getChild().toString(), e.getChild());
	}
	
	public void componentRemoved(ContainerEvent e) {
		removeLayoutComponent(e.getChild());
	}
	
	/**
	 * Fills the next cell with null, leaving a gap in the grid.
	 */
	public void addEmpty() {
		addLayoutComponent("Empty", null);
	}
	
	public void addLayoutComponent(String name, Component comp) {
		// Once all rows*cols cells are used, further components are not placed.
		if (current >= rows * cols) return;
		comps[row(current)][col(current)] = comp;
		names[row(current)][col(current)] = name;
		current++;
	}
	
	/**
	 * Clears every cell holding an equal component, without changing current.
	 */
	public void removeLayoutComponent(Component comp) {
		for (int i = 0; i < rows * cols; i++) {
			if (comps[row(i)][col(i)] != null && comps[row(i)][col(i)].equals(comp)) {
				comps[row(i)][col(i)] = null;
				names[row(i)][col(i)] = null;
			}
		}
	}
	
	/**
	 * Also caches column widths and row heights for layoutContainer; a non-null parent adds its insets. Gaps come
	 * before the first and after every cell: widths 50 and 30 with hgap 5 give 95.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		Dimension ret = new Dimension(hgap, vgap);
		for (int i = 0; i < rows; i++) {
			int rowHeight = 0;
			for (int j = 0; j < cols; j++) {
				if (comps[i][j] != null) rowHeight = Math.max(rowHeight, comps[i][j].getPreferredSize().height);
			}
			vprefs[i] = rowHeight;
			ret.height += rowHeight + vgap;
		}
		for (int i = 0; i < cols; i++) {
			int colWidth = 0;
			for (int j = 0; j < rows; j++) {
				if (comps[j][i] != null) colWidth = Math.max(colWidth, comps[j][i].getPreferredSize().width);
			}
			hprefs[i] = colWidth;
			ret.width += colWidth + hgap;
		}
		if (parent != null) {
			Insets pins = parent.getInsets();
			ret.width += pins.left + pins.right;
			ret.height += pins.top + pins.bottom;
		}
		return ret;
	}
	
	/**
	 * Works like the preferred pass but uses minimum sizes and adds no parent insets. It also
	 * overwrites hprefs and vprefs with the minimum sizes.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		Dimension ret = new Dimension(hgap, vgap);
		for (int i = 0; i < rows; i++) {
			int rowHeight = 0;
			for (int j = 0; j < cols; j++) {
				if (comps[i][j] != null) rowHeight = Math.max(rowHeight, comps[i][j].getMinimumSize().height);
			}
			vprefs[i] = rowHeight;
			ret.height += rowHeight + vgap;
		}
		for (int i = 0; i < cols; i++) {
			int colWidth = 0;
			for (int j = 0; j < rows; j++) {
				if (comps[j][i] != null) colWidth = Math.max(colWidth, comps[j][i].getMinimumSize().width);
			}
			hprefs[i] = colWidth;
			ret.width += colWidth + hgap;
		}
		return ret;
	}
	
	public void layoutContainer(Container parent) {
		Dimension size = parent.getSize();
		java.awt.Insets ins = parent.getInsets();
		size.height -= ins.top + ins.bottom;
		size.width -= ins.left + ins.right;
		// A null parent measures without insets, since size has already had them taken off.
		Dimension pref = preferredLayoutSize(null);
		int vresize = 0;
		for (int i = 0; i < rows; i++) {
			vresize += vresizable[i];
		}
		int hresize = 0;
		for (int i = 0; i < cols; i++) {
			hresize += hresizable[i];
		}
		
		// Integer division gives whole pixels per weight unit. For example, width 200, preferred
		// width 94 and column weights 1 and 2 give hspace 35, so those columns grow by 35 and 70
		// and the 1 leftover pixel stays unused.
		int vspace = vresize == 0 ? 0 : (int)Math.floor((size.height - pref.height) / vresize);
		int hspace = hresize == 0 ? 0 : (int)Math.floor((size.width - pref.width) / hresize);
		// If either axis is short of room, both axes are recomputed from minimum sizes. The shares
		// can still be negative, which shrinks cells below those sizes.
		if (hspace < 0 || vspace < 0) {
			pref = minimumLayoutSize(null);
			vspace = vresize == 0 ? 0 : (int)Math.floor((size.height - pref.height) / vresize);
			hspace = hresize == 0 ? 0 : (int)Math.floor((size.width - pref.width) / hresize);
		}
		
		Dimension tl = new Dimension(ins.left + hgap, ins.top + vgap);
		int x = tl.width;
		int y = tl.height;
		for (int i = 0; i < rows; i++) {
			int hs = 0;
			int vs = 0;
			vs = vresizable[i] * vspace;
			for (int j = 0; j < cols; j++) {
				hs = hresizable[j] * hspace;
				if (comps[i][j] != null) {
					comps[i][j].setLocation(x, y);
					// Each cell is stretched to its full column width and row height plus its
					// share, not kept at its own preferred size.
					comps[i][j].setSize(hprefs[j] + hs, vprefs[i] + vs);
				}
				x += hprefs[j] + hs + hgap;
			}
			y += vprefs[i] + vs + vgap;
			x = tl.width;
		}
	}
}
