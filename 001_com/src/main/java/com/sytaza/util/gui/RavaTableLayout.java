/*
 * Places components in a grid with a fixed column count, filling each row left to right in the
 * order they were registered in vComps. Children reach vComps through the ContainerListener set up
 * in the constructor or through the layout callbacks, and duplicates are skipped. Each sizing pass
 * recomputes column widths in hprefs and row heights in vprefs, and layoutContainer reads those
 * arrays right after recomputing them. Spare width is shared out by the per-column weights in
 * hresizable, and a Semaphore guards the shared lists.
 */
package com.sytaza.util.gui;

import com.sytaza.util.threads.Semaphore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Vector;

public class RavaTableLayout implements LayoutManager, ContainerListener
{
	int cols;
	int hgap, vgap;
	int hprefs[];
	/**
	 * One height per row, including a final partial row; overwritten by every sizing pass.
	 */
	Vector vprefs;
	/**
	 * Weight per column for spare width; 0 keeps the column at its computed width.
	 */
	int hresizable[];
	String names[];
	Vector vComps;
	Semaphore sem;
	Container cont;

	public RavaTableLayout(Container cont, int cols)
	{
		this(cont, cols, 0, 0);
	}

	public RavaTableLayout(Container cont, int cols, int hgap, int vgap)
	{
		this.cont = cont;
		hprefs = new int[cols];

		vprefs = new Vector();
		vComps = new Vector();
		hresizable = new int[cols];
		sem = new Semaphore("RavaTableLayout");
		this.cols = cols;
		this.hgap = hgap;
		this.vgap = vgap;
		// Both this listener and the container may report the same child; the contains check in
		// addLayoutComponent keeps a single entry.
		if (cont != null) cont.addContainerListener(this);
		for (int i = 0; i < cols; i++) hresizable[i] = 1; // Def. all resizeable
	}

	public void removeAll ()
	{
		vComps.removeAllElements();
		vprefs.removeAllElements();
	}

	public int getNumberOfRows ()
	{
		// Integer division leaves out a final partial row: 7 components in 3 columns give 2.
		return vComps.size() / cols;	
	}

	public int getNumberOfColumns ()
	{
		return cols;	
	}


	// Optional way to set the resizability of each column
	public void setResizeableCol(int col, int weight)
	{
		if (col < 0 || col >= cols) return;
		hresizable[col] = weight;
	}

	// Optional way to set the resizability of each column
	public void setResizeableCol(int col, boolean b)
	{
		if (col < 0 || col >= cols) return;
		if (b) hresizable[col] = 1; else hresizable[col] = 0;
	}

	// Optional way to remove a row
	public void removeRow(int i)
	{
		// Each removal shifts the next cell down to index j, so j stays fixed while cols cells are
		// removed. Removing from cont then fires componentRemoved, which finds the element already
		// gone.
		int j = i*cols;
		for(int k = 0; k < cols; k++)
		{
			Object o = vComps.elementAt(j);
			vComps.removeElementAt(j);
			cont.remove((Component)o);
		}
		if (vprefs.size() > i) vprefs.removeElementAt(i);		
	}

	public void componentAdded(ContainerEvent e)
	{
		addLayoutComponent(e.getChild().toString(), e.getChild());
	}

	public void componentRemoved(ContainerEvent e)
	{
		removeLayoutComponent(e.getChild());
	}

	public void addEmpty()
	{
		// The Panel is only put in vComps, never added to the container, so it takes up a grid
		// cell without being shown and keeps later components in their columns.
		addLayoutComponent("Empty", new Panel());
	}

	public void addLayoutComponent(String name, Component comp)
	{
		sem.P();
		if (!vComps.contains(comp)) vComps.addElement(comp);
		sem.V();
	}

	public void removeLayoutComponent(Component comp)
	{
		sem.P();
		vComps.removeElement(comp);
		sem.V();
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		try
		{
			sem.P();
			Dimension dim = preferredLayoutSize2(parent);
			sem.V();
			return dim;
		}
		catch (Exception e) { return null; } 
	}

	private Dimension preferredLayoutSize2(Container parent)
	{
		// Starts with one leading gap and adds a gap after each column: widths 50 and 70 with hgap
		// 5 give 5+55+75=135, plus the parent's insets.
		Insets pi = (parent != null) ? parent.getInsets() : new Insets(0, 0, 0, 0);
		Dimension ret = new Dimension(hgap + pi.left + pi.right, vgap + pi.top + pi.bottom);
		try
		{
			int a = 0;
			// Recomputing these arrays is a side effect that layoutContainer relies on after
			// calling this.
			vprefs.removeAllElements();
			for (int i = 0; i < cols; i++) hprefs[i] = 0;
			for (int i = 0; i < vComps.size(); i++)
			{
				Component co = (Component)vComps.elementAt(i);
				if (co != null && co.getPreferredSize() != null)
					a = Math.max(a, co.getPreferredSize().height);
				// A row closes at the last column or at the last component, so with 7 components
				// in 3 columns rows close at indices 2, 5 and 6.
				if (i % cols == cols-1 || i == vComps.size()-1)
				{
					vprefs.addElement(new Integer(a));
					ret.height += a + vgap;
					a = 0;
				}
				if (co != null && co.getPreferredSize() != null)
					hprefs[i % cols] = Math.max(hprefs[i % cols], co.getPreferredSize().width);
			}
			for(int i = 0; i < cols; i++)
			{
				ret.width += hprefs[i] + hgap;
			}
			return ret;
		}
		catch (Exception e)
		{
			return ret;
		}
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		try
		{
			sem.P();
			Dimension dim = minimumLayoutSize2(parent);
			sem.V();
			return dim;
		}
		catch (Exception e) { return null; } 
	}
	
	/**
	 * Same pass as preferredLayoutSize2 but with minimum sizes and no insets; it also overwrites
	 * hprefs and vprefs.
	 */
	private Dimension minimumLayoutSize2(Container parent)
	{
		Dimension ret = new Dimension(hgap, vgap);
		try
		{
			int a = 0;
			vprefs.removeAllElements();
			for (int i = 0; i < cols; i++) hprefs[i] = 0;
			for (int i = 0; i < vComps.size(); i++)
			{
				Component co = (Component)vComps.elementAt(i);
				if (co != null && co.getMinimumSize() != null)
					a = Math.max(a, co.getMinimumSize().height);
				if (i % cols == cols-1 || i == vComps.size()-1)
				{
					vprefs.addElement(new Integer(a));
					ret.height += a + vgap;
					a = 0;
				}
				if (co != null && co.getMinimumSize() != null)
					hprefs[i % cols] = Math.max(hprefs[i % cols], co.getMinimumSize().width);
			}
			for(int i = 0; i < cols; i++)
			{
				ret.width += hprefs[i] + hgap;
			}
			return ret;
		}
		catch (Exception e)
		{
			return ret;
		}
	}

	public void layoutContainer(Container parent)
	{
		sem.P();
		Dimension pref, size = parent.getSize();
		Insets ins = parent.getInsets();
		size.height -= ins.top + ins.bottom;
		size.width -= ins.left + ins.right;
		// Null parent leaves insets out, since they were already taken off size above.
		pref = preferredLayoutSize2(null);
		int vresize = vComps.size() / cols;
		// At least 1, so an empty grid does not divide by zero.
		if (vresize == 0) vresize = 1;
		int hresize = 0;
		for(int i = 0; i < cols; i++)
			hresize += hresizable[i];
		// At least 1, so a table with all weights 0 does not divide by zero.
		if (hresize == 0) hresize = 1;

		double vspace = (size.height - pref.height) / vresize;
		// Both operands are int, so the division truncates before conversion: 100 spare pixels
		// over weight 3 give 33.0.
		double hspace = (size.width - pref.width) / hresize;

		// If the space is too small, recalculate the sizes and the spare space
		if (hspace < 0 || vspace < 0)
		{
			pref = minimumLayoutSize2(null);
			vspace = (size.height - pref.height) / vresize;
			hspace = (size.width - pref.width) / hresize;
		}
		else vspace = 0;
			
		Dimension tl = new Dimension(ins.left + hgap, ins.top + vgap);

		int x = tl.width;
		int y = tl.height;

		int hs = 0, vs = 0;
		for (int i = 0; i < vComps.size(); i++)
		{
			if (i / cols >= vprefs.size()) continue;

			// A column with weight 2 and hspace 33 grows by 66; weight 0 adds nothing.
			hs = (int)(hresizable[i % cols]*hspace);
			Component co = (Component)vComps.elementAt(i);
			int ySize = ((Integer)vprefs.elementAt(i / cols)).intValue();
			// A component shorter than its row is centred: row 30, preferred height 20 gives
			// yExtra 10, placed 5 down with height 20.
			int yExtra = ySize - (int)co.getPreferredSize().getHeight();
			if (yExtra < 0) yExtra = 0;
			co.setLocation(x, y + yExtra/2);
			co.setSize(hprefs[i % cols] + hs, ySize + vs - yExtra);

			x += hprefs[i % cols] + hs + hgap;
			// After the last column, move down by the row height plus vgap and back to the left
			// edge.
			if (i % cols == cols-1)
			{
				y += ((Integer)vprefs.elementAt(i / cols)).intValue() + vs + vgap;
				x = tl.width;
			}
		}
		sem.V();
	}
}
