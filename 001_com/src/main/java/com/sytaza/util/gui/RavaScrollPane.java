/*
 * Scroll pane with a transparent viewport that can save and restore its scrollbar positions under
 * its name, and can tell a RavaTabbedPane3 to toggle width priority when a click finds its size
 * changed.
 */
package com.sytaza.util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.JScrollPane;

/**
 * Contains common helper functions when using ScrollPanes.
 */
public class RavaScrollPane extends JScrollPane {
	private String name;
	/**
	 * Static, so positions survive across instances that share a name; a pane built without a name
	 * uses keys starting with "null".
	 */
	private static HashMap<String, Integer> map = new HashMap<String, Integer>();
	private Dimension dimension;
	/**
	 * Creates a new instance of RavaScrollPane
	 */
	public RavaScrollPane(String name, Component c) {
		this (c);
		this.name = name;
	}

	public RavaScrollPane(Component c) {
		super(c);
		getViewport().setOpaque(false);
	}

	public RavaScrollPane(Component c, int verticalScrollBarPolicy, 
		int horizontalScrollBarPolicy) {
		super(c, verticalScrollBarPolicy, horizontalScrollBarPolicy);
		getViewport().setOpaque(false);
	}

	public void handleSize(final RavaTabbedPane3 rtp) {
		final RavaTabbedPane3 rtp3 = rtp;
		final RavaScrollPane rsp = this;
		MouseListener ml = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// dimension starts null, so the first click always counts as a change and toggles.
				if (sizeChanged()) {
					rtp3.toggleWidthPriority(rsp);
					dimension = getSize();
				}
			}
		};
		addMouseListener(ml);
	}

	public void remember() {
		// Horizontal value is stored under name+"y" and vertical under name+"x"; scrollBack reads
		// the same keys back into the same bars.
		map.put(name+"y", getHorizontalScrollBar().getValue());
		map.put(name+"x", getVerticalScrollBar().getValue());
	}

	/**
	 * This function re-sets the last remembered value for the
	 * horizontal and vertical scrollbar position.
	 */
	public void scrollBack() {
		// Missing entries leave the bar where it is, so calling this before remember does nothing.
		Integer x = map.get(name+"x");
		if (x!=null) {
			getVerticalScrollBar().setValue(x);
		}
		Integer y = map.get(name+"y");
		if (y!=null) {
			getHorizontalScrollBar().setValue(y);
		}
	}

	private boolean sizeChanged() {
		return !getSize().equals(dimension);
	}
}
